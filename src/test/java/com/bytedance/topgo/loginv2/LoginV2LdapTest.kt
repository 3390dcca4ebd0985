/*
 * Tests LoginV2ViewModel's LDAP password login on its own, with no screen, against a fresh
 * StandInServer. login calls loginByPwd and polls the main looper until the callback has run. A
 * right password gives a result whose next action is the second factor and fills the view model's
 * account fields; a wrong one gives null, leaves the result unset and shows the server's error as
 * a toast.
 */
package com.bytedance.topgo.loginv2

import android.os.Looper
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.network.activateWith
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class LoginV2LdapTest {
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

    /** Runs the LDAP login and waits for its callback; returns what the callback heard. */
    private fun login(vm: LoginV2ViewModel, account: String, password: String): LoginV2Result? {
        // answered is kept apart from heard because a failed login calls back with null, which
        // could not be told apart from no call at all.
        var answered = false
        var heard: LoginV2Result? = null
        vm.loginByPwd("feilian", "ldap", account, password) { answered = true; heard = it }
        val end = System.currentTimeMillis() + 15000
        while (!answered && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Fails the test if no callback came within 15 s.
        assertTrue(answered)
        return heard
    }

    @Test
    fun rightPasswordLeadsToSecondFactor() {
        val vm = LoginV2ViewModel(RuntimeEnvironment.getApplication())

        val result = login(vm, "user1", "secret1")

        assertEquals(LoginV2Result.ACTION_2FA, result!!.next.action)
        // The result the callback hears must also be posted to mLoginV2Result.
        assertEquals(result, vm.mLoginV2Result.value)
        assertEquals("user1", vm.mCurrentAccount)
        assertEquals("u***@example.com", vm.mCurrentSecEmail)
    }

    @Test
    fun wrongPasswordShowsTheServersError() {
        val vm = LoginV2ViewModel(RuntimeEnvironment.getApplication())

        assertNull(login(vm, "user1", "wrong"))

        // A failed login leaves the LiveData unset.
        assertNull(vm.mLoginV2Result.value)
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast())
    }
}
