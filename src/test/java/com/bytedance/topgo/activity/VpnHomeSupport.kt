package com.bytedance.topgo.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.base.vpn.VpnLocationCacheManager
import com.bytedance.topgo.base.vpn.VpnOperatorImplKt
import com.bytedance.topgo.base.vpn.WgaVpnService
import com.bytedance.topgo.fragment.HomeFragment
import com.sanqihuyu.corplink.R
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSystemClock
import wireguard.Wireguard
import java.io.File
import java.time.Duration

/** The system's part of VpnService.Builder.establish(): a tun interface (here a plain file). */
@Implements(android.net.VpnService.Builder::class)
class ShadowVpnBuilder {
    @Implementation
    fun establish(): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
}

/**
 * What a new process starts without, though the tests of one JVM share it: the VPN operator
 * bound to an earlier test's service, the locations of earlier nodes, an earlier tunnel.
 */
fun freshVpnProcess() {
    VpnOperatorImplKt::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    VpnLocationCacheManager.setVpnLocBeans(null)
    VpnLocationCacheManager.setNetworkVpnLocBeans(null)
    Wireguard.turnOff()
}

/** The host's part of the VPN service: creates it and hands its binder to the app's bind. */
fun hostVpnService() {
    val app = RuntimeEnvironment.getApplication()
    val service = Robolectric.buildService(WgaVpnService::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, WgaVpnService::class.java), service.onBind(Intent(app, WgaVpnService::class.java))
    )
}

private val screens = ArrayList<ActivityController<MainActivity>>()

/** Starts the main screen as the launcher does and returns it with its home page. */
fun launchHome(): Pair<MainActivity, HomeFragment> {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    screens.add(controller)
    waitFor(2) { false }
    return controller.get() to home(controller.get())
}

/** Closes the screens a test started, so their pages take no more events of later tests. */
fun closeScreens() {
    screens.forEach { runCatching { it.pause().stop().destroy() } }
    screens.clear()
}

fun home(activity: MainActivity): HomeFragment =
    activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.fragments.first { it is HomeFragment } as HomeFragment

/** Turns the main looper a bounded number of tasks at a time (the home page keeps re-posting its timers). */
fun waitFor(seconds: Int, condition: () -> Boolean): Boolean {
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

/** The home switch on, the VPN permission granted in the system dialog, until connected. */
fun switchOnAndConnect(activity: MainActivity, home: HomeFragment) {
    switchOn(activity, home)
    assertTrue(waitFor(15) { home.isVpnConnected })
}

fun switchOn(activity: MainActivity, home: HomeFragment) {
    home.mVpnCardBinding.switchVpn.isChecked = true
    assertTrue(waitFor(15) { shadowOf(activity).peekNextStartedActivityForResult() != null })
    val permission = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(permission.intent, Activity.RESULT_OK, null)
}

/** The row of a list whose text view [id] (0: the row itself) shows [text]. */
fun row(list: RecyclerView, id: Int, text: String): View? {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, 1920)
    return (0 until list.childCount).map { list.getChildAt(it) }
        .firstOrNull { (if (id == 0) it else it.findViewById(id)).let { v -> (v as? TextView)?.text?.toString() == text } }
}
