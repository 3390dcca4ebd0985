package com.bytedance.topgo.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.fragment.SettingFragment
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.sanqihuyu.corplink.R
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.tls.HandshakeCertificates
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/** Every text a view shows, its children's included. */
fun texts(view: View): String = when (view) {
    is TextView -> view.text.toString()
    is ViewGroup -> (0 until view.childCount).joinToString(" ") { texts(view.getChildAt(it)) }
    else -> ""
}

/** Taps the drawer's item that shows [text]. */
fun openDrawerItem(activity: MainActivity, text: String) {
    val menu = activity.findViewById<RecyclerView>(R.id.rv_menu)
    menu.measure(0, 0)
    menu.layout(0, 0, 600, 2000)
    (0 until menu.adapter!!.itemCount).map { menu.findViewHolderForAdapterPosition(it)!!.itemView }
        .first { text in texts(it) }.performClick()
}

/** Signs out from the main screen: the drawer's settings page, its Log out, then the sheet's row [row]; returns once the sign-in screen is started. */
fun logOutFrom(main: MainActivity, row: Int) {
    openDrawerItem(main, main.getString(R.string.home_drawer_menu_item_setting))
    waitFor(2) { false }
    val page = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.fragments.first { it is SettingFragment }
    page.requireView().findViewById<View>(R.id.btn_logout).performClick()
    ShadowDialog.getLatestDialog().findViewById<View>(row).performClick()
    awaitStarted(main, LoginV2Activity::class.java)
}

/** The intent of the screen of [cls] that [activity] starts within [seconds] (other screens it starts are passed over). */
fun awaitStarted(activity: Activity, cls: Class<*>, seconds: Int = 15): Intent {
    var found: Intent? = null
    waitFor(seconds) {
        while (found == null) {
            val next = shadowOf(activity).nextStartedActivity ?: break
            if (next.component?.className == cls.name) found = next
        }
        found != null
    }
    return found ?: throw AssertionError("${cls.simpleName} was not started")
}

private val opened = ArrayList<ActivityController<out Activity>>()

/** Opens the screen the intent names, as the system would. */
fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
    val controller = Robolectric.buildActivity(cls, intent).setup()
    opened.add(controller)
    return controller.get()
}

/** Closes the screens a test opened (the main screens too), so they take no more events of later tests. */
fun closeOpened() {
    opened.forEach { runCatching { it.pause().stop().destroy() } }
    opened.clear()
    closeScreens()
}

/** The envelope code the stand-in answers a request that carries [session] as its session cookie. */
fun codeWithSession(server: StandInServer, session: String): Int {
    val tls = HandshakeCertificates.Builder().addTrustedCertificate(StandInServer.certificate().certificate).build()
    val client = OkHttpClient.Builder().sslSocketFactory(tls.sslSocketFactory(), tls.trustManager).build()
    val request = Request.Builder().url("https://${server.hostPort()}/api/user/info").header("Cookie", "corplink_session=$session").build()
    client.newCall(request).execute().use { return JSONObject(it.body!!.string()).getInt("code") }
}
