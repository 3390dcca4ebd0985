package com.bytedance.topgo.activity

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.ParcelFileDescriptor
import com.bytedance.topgo.base.vpn.WgaVpnService
import com.bytedance.topgo.fragment.HomeFragment
import com.bytedance.topgo.network.activateWith
import com.bytedance.topgo.network.signInAs
import com.sanqihuyu.corplink.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSystemClock
import standin.StandInServer
import standin.VpnNodeServer
import java.io.File
import java.time.Duration

/** The home VPN switch through MainActivity.connectVpn; the test does the host's part of the service. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HomeVpnSwitchTest.ShadowVpnBuilder::class])
class HomeVpnSwitchTest {
    @Implements(android.net.VpnService.Builder::class)
    class ShadowVpnBuilder {
        @Implementation
        fun establish(): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
    }

    private lateinit var server: StandInServer
    private lateinit var node: VpnNodeServer

    @Before
    fun setUp() {
        server = StandInServer.start()
        activateWith(server)
        signInAs(server)
        node = VpnNodeServer.start("Node A")
        node.otpSecret = server.otpSecret // the node takes only the current code of the user's seed
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(WgaVpnService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, WgaVpnService::class.java), service.onBind(Intent(app, WgaVpnService::class.java))
        )
    }

    @After
    fun tearDown() {
        node.shutdown()
        server.shutdown()
    }

    /** Turns the main looper a bounded number of tasks at a time (the home page keeps re-posting its timers). */
    private fun waitFor(seconds: Int, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        val looper = shadowOf(Looper.getMainLooper())
        while (System.currentTimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50))
            repeat(50) { if (!looper.isIdle) looper.runOneTask() }
            if (condition()) return true
            Thread.sleep(20)
        }
        return condition()
    }

    @Test
    fun switchConnectsToTheNodeAndDisconnects() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitFor(2) { false }
        val home = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.first { it is HomeFragment } as HomeFragment

        home.mVpnCardBinding.switchVpn.isChecked = true
        waitFor(3) { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // the user grants the VPN permission in the system dialog
        val permission = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(permission.intent, android.app.Activity.RESULT_OK, null)
        assertTrue(waitFor(15) { home.isVpnConnected })
        assertTrue(node.connRequests.get() > 0)
        assertTrue(waitFor(5) { home.mVpnCardBinding.tvVpnDownload.text.isNotEmpty() })

        home.mVpnCardBinding.switchVpn.isChecked = false
        assertTrue(waitFor(10) { !home.isVpnConnected })
    }
}
