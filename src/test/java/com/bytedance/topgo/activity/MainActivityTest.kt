/*
 * Launches MainActivity as the launcher would, against the signed-in server from the rule, and
 * checks what the home page, the drawer and incoming intents do. Helpers build the launch, find
 * the HomeFragment inside the navigation host's child fragments, and build VPN links signed with
 * HMAC-SHA256 keyed by the device id. Deep links and extras are delivered through the controller's
 * newIntent, after which settle gives the app time to finish. Other tests read the mock server's
 * recorded requests, an EventBus sticky event and a private receiver field.
 */
package com.bytedance.topgo.activity

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.fragment.HomeFragment
import com.bytedance.topgo.network.SignedInServer
import com.bytedance.topgo.utils.NetworkUtils
import com.sanqihuyu.corplink.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.greenrobot.eventbus.EventBus
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.PushTokenEvent
import unnamed.SecurityUtils
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val signedIn = SignedInServer()
    private val server get() = signedIn.server

    /** Starts the app the way the launcher does. */
    private fun launch(): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        // The intent is resolved from the package manager so the activity receives the same intent
        // as a real start; !! fails the test if none is declared.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // Start-up work is given time to settle before any test reads the screen.
        settle(15)
        return controller
    }


    /**
     * HomeFragment lives in the navigation host's child fragment manager, not the activity's;
     * first throws if it is not attached.
     */
    private fun home(activity: MainActivity): HomeFragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.first { it is HomeFragment } as HomeFragment

    /**
     * Builds the text to sign: keys sorted, each pair written as k=v and joined with &. For
     * example, action=true and ts=N become "action=true&ts=N". This text is MACed with HMAC-SHA256
     * under the device id and hex-encoded to 64 characters. An unsigned link carries a
     * 64-character token that is not the MAC.
     */
    private fun link(params: Map<String, String>, signed: Boolean): Intent {
        val text = params.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(SecurityUtils.getDeviceId(RuntimeEnvironment.getApplication()).toByteArray(), "HmacSHA256"))
        val token = if (signed) mac.doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) } else "0".repeat(64)
        val uri = Uri.parse("corplink://vpn/connect").buildUpon()
        // Parameters are appended in map order; only the signed text is sorted, and the token is
        // appended last.
        params.forEach { (k, v) -> uri.appendQueryParameter(k, v) }
        return Intent(Intent.ACTION_VIEW, uri.appendQueryParameter("token", token).build())
    }

    @Test
    fun homeShowsUserAppsAndOtpFromTheServer() {
        val home = home(launch().get())

        assertTrue(home.mBinding.tvWelcome.text.contains(server.userName))
        assertEquals(server.userEmail, home.mBinding.tvEmail.text.toString())
        assertTrue(home.mBinding.rvApps.adapter!!.itemCount > 0)
        assertTrue(home.mBinding.layoutOtp.isShown)
    }

    @Test
    fun drawerItemOpensItsScreen() {
        val activity = launch().get()
        val menu = activity.findViewById<RecyclerView>(R.id.rv_menu)
        // Measuring and laying out by hand creates the view holders, since nothing draws the list
        // in a test; otherwise findViewHolderForAdapterPosition returns null.
        menu.measure(0, 0); menu.layout(0, 0, 600, 2000)
        // The about item is matched by its text, which includes the app name, through the
        // recursive texts helper, not by its position.
        val about = (0 until menu.adapter!!.itemCount).map { menu.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { activity.getString(R.string.home_drawer_menu_item_about, activity.getString(R.string.app_name)) in texts(it) }
        about.performClick()
        assertEquals(AboutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /**
     * Collects a view tree's text depth-first, joining children with spaces; any other view adds
     * an empty string.
     */
    private fun texts(view: android.view.View): String = when (view) {
        is android.widget.TextView -> view.text.toString()
        is android.view.ViewGroup -> (0 until view.childCount).joinToString(" ") { texts(view.getChildAt(it)) }
        else -> ""
    }

    @Test
    fun onlyASignedVpnLinkTurnsTheSwitchOn() {
        val controller = launch()
        // ts is the current time in seconds; the same parameters are sent first unsigned, then
        // signed.
        val params = mapOf("action" to "true", "ts" to (System.currentTimeMillis() / 1000).toString())

        controller.newIntent(link(params, signed = false)); settle(15)
        assertFalse(home(controller.get()).mVpnCardBinding.switchVpn.isChecked)

        controller.newIntent(link(params, signed = true)); settle(15)
        assertTrue(home(controller.get()).mVpnCardBinding.switchVpn.isChecked)
    }

    @Test
    fun settingLinkOpensTheSettingsPage() {
        val controller = launch()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("corplink://page/setting"))); settle(15)
        assertEquals(R.id.nav_setting, controller.get().findNavController(R.id.nav_host_fragment).currentDestination!!.id)
    }

    @Test
    fun guestTokenIsVerifiedWithTheServer() {
        server.wifi.guestTokens["guest-1"] = listOf(1)
        val controller = launch()
        // Drains the requests made during launch so the later read sees only those caused by the
        // new intent; each poll waits 10 ms and the loop stops at the first null.
        while (server.server.takeRequest(10, TimeUnit.MILLISECONDS) != null) Unit

        controller.newIntent(Intent().putExtra("guest_token", "guest-1")); settle(15)

        // The same draining; the path list goes into the assertion message to show what was called
        // instead.
        val paths = generateSequence { server.server.takeRequest(10, TimeUnit.MILLISECONDS) }.map { it.path }.toList()
        assertTrue(paths.toString(), "/api/v1/wifi/guest/token/verify" in paths)
        // The simple guest Wi-Fi fragment, found by its tag, is the visible outcome of a verified
        // token.
        assertNotNull(controller.get().supportFragmentManager.findFragmentByTag("GuestWifiSimple"))
    }

    @Test
    fun aPushTokenOfTheDeviceIsReportedToTheServer() {
        // Posted sticky before launch, so the activity still receives it when it registers.
        EventBus.getDefault().postSticky(PushTokenEvent("device-token-1"))
        launch()
        assertTrue(waitFor(15) { server.pushTokens.isNotEmpty() })
        assertEquals(listOf("device-token-1"), server.pushTokens)
    }

    @Test
    fun aClosedMainScreenNoLongerHearsOfNetworkChanges() {
        val controller = launch()
        // A full teardown and an idled main looper let any posted unregistering run before the
        // check.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        // The receiver is read by reflection from the static RECEIVER field; after destroy, its
        // listeners must not include the activity.
        val receiver = NetworkUtils::class.java.getDeclaredField("RECEIVER").apply { isAccessible = true }.get(null) as NetworkUtils.NetworkChangedReceiver
        assertFalse(receiver.listeners.contains(controller.get()))
    }
}
