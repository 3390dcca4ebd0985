/*
 * Tests the failover check with two servers activated as the main and the backup domain. checkOnce
 * runs one round of DisasterToleranceManager.checkDisaster on an IO coroutine and keeps idling the
 * main looper meanwhile, because the domain switch is carried out there. The use_backup_domain
 * flag in the Global MMKV store shows which domain is chosen, and sendEvent shows which server
 * actually receives requests.
 */
package com.bytedance.topgo.network

import android.os.Looper
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import unnamed.AppUtils
import unnamed.DisasterToleranceManager
import unnamed.UploadServiceFactory

@RunWith(RobolectricTestRunner::class)
class DisasterToleranceTest {
    private lateinit var main: StandInServer
    private lateinit var backup: StandInServer

    @Before
    fun setUp() {
        main = StandInServer.start()
        backup = StandInServer.start()
        // The two servers are handed over in the order main, then backup.
        activateWith(main, backup)
    }

    @After
    fun tearDown() {
        main.shutdown()
        backup.shutdown()
    }

    /** One round of the failover loop; the domain switch runs on the main looper, kept turning here. */
    @OptIn(DelicateCoroutinesApi::class)
    private fun checkOnce() {
        // The round runs off the test thread, which is the main looper's thread; awaiting it there
        // without idling would leave the posted switch unrun.
        val round = GlobalScope.async(Dispatchers.IO) { DisasterToleranceManager.checkDisaster() }
        while (!round.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // await rethrows any exception from the round, so a failing check fails the test.
        runBlocking { round.await() }
    }

    /**
     * Reads the same store name and mode the test writes to, with false as the default.
     */
    private fun useBackup() = MMKV.mmkvWithID("Global", MMKV.MULTI_PROCESS_MODE).decodeBool("use_backup_domain", false)

    private fun sendEvent() = runBlocking {
        UploadServiceFactory().upload("""{"events":[{"name":"e"}]}""".toRequestBody("application/json".toMediaType()))
    }

    @Test
    fun switchesBackToTheMainDomainWhenItReturnsAsTheLeader() {
        // The test starts with the backup domain in use.
        MMKV.mmkvWithID("Global", MMKV.MULTI_PROCESS_MODE).encode("use_backup_domain", true)
        // With the backup now only a follower, the round switches back to the main server as it
        // was created.
        backup.role = "follower"

        checkOnce()

        assertFalse(useBackup())
        assertEquals("https://" + main.hostPort(), AppUtils.getBaseUrl())
        sendEvent()
        // The event reaches the main server alone, which shows that requests follow the switch.
        assertEquals(1, main.events.size)
        assertEquals(0, backup.events.size)
    }

    @Test
    fun staysWhenTheOtherDomainIsNotAHealthyLeader() {
        main.role = "follower"
        // The main server is a follower and the backup is unhealthy, so neither domain is a
        // healthy leader and the round must not switch to the backup.
        backup.healthy = false

        checkOnce()

        assertFalse(useBackup())
    }
}
