/*
 * Checks two view models against a StandInServer that each test configures first: HomeViewModel's
 * setting, server clock and user info, and SpaViewModel's detection and code check. await polls a
 * LiveData for up to 15000 ms, sleeping 20 ms and idling the main looper each time. It fails with
 * a null dereference if no value arrives.
 */
package com.bytedance.topgo.viewmodel

import android.os.Looper
import androidx.lifecycle.LiveData
import com.bytedance.topgo.network.activateWith
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class MainViewModelsTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start()
        activateWith(server)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun <T> await(data: LiveData<T>): T {
        val end = System.currentTimeMillis() + 15000
        while (data.value == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return data.value!!
    }

    @Test
    fun homeGetsSettingWithServerClockAndUser() {
        // One hour ahead; the offset is read back from the response's Date header.
        server.clockOffsetMs = 3_600_000
        server.tenantName = "Acme"
        val vm = HomeViewModel(RuntimeEnvironment.getApplication())

        vm.refreshSettingAndOTPTime()
        vm.requestUserInfo()

        val response = await(vm.settingAndOtpTime)
        assertEquals("Acme", response.body()!!.data.tenantName)
        val offset = response.headers().getDate("date")!!.time - System.currentTimeMillis()
        // The Date header has whole-second precision and is read after the response arrives, so
        // the measured offset can only fall below 3,600,000 ms; the range allows up to 10 s.
        assertTrue(offset in 3_590_000..3_600_000)
        assertEquals("user1@example.com", await(vm.userInfo).email)
    }

    @Test
    fun spaAuthAcceptsOnlyKnownCodes() {
        server.spaEnable = true
        server.spaCodes.add("1234")
        val vm = SpaViewModel(RuntimeEnvironment.getApplication())

        vm.tryDetectSpa()
        // 9999 is not among the accepted codes, so the answer must carry the error code asserted
        // below.
        vm.tryAuthSpa("9999")

        assertTrue(await(vm.mCurrentKnockDetectResp).data.enable)
        assertEquals(10110711, await(vm.authKnockResp)!!.code)
    }
}
