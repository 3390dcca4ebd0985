package com.bytedance.topgo.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.bytedance.topgo.base.vpn.VpnLocationCacheManager
import com.bytedance.topgo.base.vpn.WgaVpnService
import com.bytedance.topgo.fragment.HomeFragment
import com.bytedance.topgo.network.activateWith
import com.bytedance.topgo.network.signInAs
import com.sanqihuyu.corplink.R
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import standin.StandInServer
import standin.VpnNodeServer
import java.time.Duration

/**
 * The one-time code that a VPN connect from the home switch sends: a node that holds another seed
 * refuses it (HomeVpnSwitchTest connects to a node that holds the user's seed).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HomeVpnSwitchTest.ShadowVpnBuilder::class])
class VpnOtpTest {
    private lateinit var server: StandInServer
    private lateinit var node: VpnNodeServer

    @Before
    fun setUp() {
        server = StandInServer.start()
        activateWith(server)
        signInAs(server)
        node = VpnNodeServer.start("Node A")
        forgetNodes()
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(WgaVpnService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, WgaVpnService::class.java), service.onBind(Intent(app, WgaVpnService::class.java))
        )
    }

    /** The node list the process keeps: nodes of other tests are gone, and this one's too when it ends. */
    private fun forgetNodes() {
        VpnLocationCacheManager.setVpnLocBeans(emptyList(), true)
        VpnLocationCacheManager.setNetworkVpnLocBeans(emptyList())
    }

    @After
    fun tearDown() {
        forgetNodes()
        node.shutdown()
        server.shutdown()
    }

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
    fun nodeWithAnotherSeedRefusesTheConnect() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        waitFor(2) { false }
        val home = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.first { it is HomeFragment } as HomeFragment

        node.otpSecret = "GEZDGNBVGY3TQOJQ"
        home.mVpnCardBinding.switchVpn.isChecked = true
        assertTrue(waitFor(3) { shadowOf(activity).peekNextStartedActivityForResult() != null })
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertTrue(waitFor(15) { node.connRequests.get() > 0 && !home.mVpnCardBinding.switchVpn.isChecked })
        assertFalse(home.isVpnConnected)
        val message = home.mVpnConnFailDialog!!.findViewById<TextView>(R.id.tv_message).text.toString()
        assertTrue(message, message.contains("the one-time code is wrong"))
    }
}
