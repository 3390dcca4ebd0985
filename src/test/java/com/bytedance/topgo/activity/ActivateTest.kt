package com.bytedance.topgo.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.bytedance.topgo.network.activateWith
import com.bytedance.topgo.network.signInAs
import com.bytedance.topgo.view.LoadingButton
import com.sanqihuyu.corplink.R
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import unnamed.AppUtils
import unnamed.DisasterToleranceManager
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Where the app starts (the LAUNCHER's splash), activation with a company code, and corplink:// links from outside. */
@RunWith(RobolectricTestRunner::class)
class ActivateTest {
    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The "Global" MMKV store, in multi-process mode, holds what activation writes: host, code,
     * port, certificate and backup domain.
     */
    private val global get() = MMKV.mmkvWithID("Global", MMKV.MULTI_PROCESS_MODE)

    @Before
    fun setUp() {
        server = StandInServer.start()
    }

    @After
    fun tearDown() {
        closeScreens()
        endFailoverLoop()
        server.shutdown()
    }

    /** Ends the failover loop a main screen started, as the end of the process does. */
    private fun endFailoverLoop() {
        // Reads DisasterToleranceManager's static fields by reflection. It cancels loopCheckJob
        // and clears isInLoopCheck, so a loop started in one test does not run on into the next.
        fun field(name: String) = DisasterToleranceManager::class.java.getDeclaredField(name).apply { isAccessible = true }
        (field("loopCheckJob").get(null) as Job?)?.cancel()
        field("isInLoopCheck").setBoolean(null, false)
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** The app as the launcher starts it: the screen the splash opened. */
    private fun launch(): Intent {
        val splash = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // The splash finishes itself once it starts its next screen. launch returns that screen's
        // intent without starting it.
        assertEquals(true, splash.isFinishing)
        return shadowOf(splash).nextStartedActivity
    }

    /**
     * Polls for up to 15 s. Each round sleeps 20 ms of real time for background work and advances
     * the main looper by 50 ms for delayed main-thread posts.
     */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /** A fresh install opens activation, which shows the activation service's privacy text first. */
    private fun activation(): ActivateActivity {
        // Pointing activate_server at this server's directory URL before the app starts makes
        // activation ask this server.
        global.encode("activate_server", server.activate.directoryUrl())
        val activity = start(launch()) as ActivateActivity
        // Waits for the privacy dialog, checks that it shows the server's text, then accepts it so
        // the code form can be used.
        settle { ShadowDialog.getLatestDialog() != null }
        val privacy = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(server.activate.privacyText, privacy.findViewById<TextView>(android.R.id.message)!!.text.toString())
        privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return activity
    }

    private fun submit(activity: ActivateActivity, code: String) {
        activity.findViewById<EditText>(R.id.et_activate_code)!!.setText(code)
        activity.findViewById<LoadingButton>(R.id.btn_activate)!!.binding.root.performClick()
    }

    @Test
    fun freshInstallActivatesWithTheCompanyCodeAndMovesOnToSignIn() {
        val activity = activation()

        // The code "Example" is known to the server. Success stores its host and port, the code,
        // the SPA port and the self-signed certificate, then opens sign-in.
        submit(activity, "Example")
        settle { activity.isFinishing }

        assertEquals(server.hostPort(), global.decodeString("activate_host", null))
        assertEquals("Example", global.decodeString("activate_code", null))
        assertEquals(server.server.port, global.decodeInt("activate_spa_port", 0))
        assertEquals(server.certificatePem(), global.decodeString("self_signed_cert", null))
        assertEquals(LoginV2Activity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun wrongCodeShowsTheServersMessageAndStoresNothing() {
        val activity = activation()

        // An unknown code shows the server's message word for word, stores no host and keeps the
        // screen open.
        submit(activity, "nobody")
        settle { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("unknown activation code", ShadowToast.getTextOfLatestToast())
        assertNull(global.decodeString("activate_host", null))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aCompanyWithABackupDomainSwitchesToItOnceTheMainServerTurnsFollower() {
        val backup = StandInServer.start()
        try {
            // A second server is registered and enabled as the company's backup; after activation
            // its host and port are stored as activate_backup_domain.
            server.backupDomains["example"] = backup.hostPort()
            server.backupEnabled["example"] = true
            val activity = activation()
            submit(activity, "Example")
            settle { activity.isFinishing }
            assertEquals(backup.hostPort(), global.decodeString("activate_backup_domain", null))

            // The main server reports itself as an unhealthy follower. The main screen must then
            // set use_backup_domain and switch the base URL to https plus the backup's host and
            // port.
            server.role = "follower"
            server.healthy = false
            signInAs(server)
            launchHome()

            assertTrue(waitFor(15) { global.decodeBool("use_backup_domain", false) })
            assertEquals("https://" + backup.hostPort(), AppUtils.getBaseUrl())
            // the main screen loads its data again, from the backup
            val paths = ArrayList<String>()
            assertTrue(waitFor(15) {
                // takeRequest with a zero timeout returns null when no request is queued, which
                // ends the sequence. Each poll drains the queued requests until /api/user/info is
                // among them.
                generateSequence { backup.server.takeRequest(0, TimeUnit.SECONDS) }.forEach { paths.add(it.path!!) }
                "/api/user/info" in paths
            })
        } finally {
            backup.shutdown()
        }
    }

    @Test
    fun activatedInstallOpensSignInThenSignedInTheMainScreen() {
        // Activated but not signed in, the launcher leads to sign-in; after signing in it leads to
        // the main screen.
        activateWith(server)
        assertEquals(LoginV2Activity::class.java.name, launch().component!!.className)

        signInAs(server)
        assertEquals(MainActivity::class.java.name, launch().component!!.className)
    }

    @Test
    fun settingLinkFromABrowserGoesThroughTheRouterToTheSettingsPage() {
        activateWith(server)
        signInAs(server)
        // A browsable VIEW link is resolved to the router, which starts MainActivity; that screen
        // then navigates to nav_setting.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("corplink://page/setting")).addCategory(Intent.CATEGORY_BROWSABLE)
        val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo
        val router = start(link.setClassName(target.packageName, target.name))

        val main = start(shadowOf(router).nextStartedActivity) as MainActivity
        settle { main.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.nav_setting }

        assertEquals(R.id.nav_setting, main.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
    }

    @Test
    fun signInRedirectFromABrowserGoesThroughTheRouterToTheSignInScreen() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("corplink://login/third?code=c1")).addCategory(Intent.CATEGORY_BROWSABLE)
        // single() requires exactly one activity to handle the link. The router must pass the same
        // data URI on to the sign-in screen.
        val target = app.packageManager.queryIntentActivities(link, 0).single().activityInfo
        val router = start(link.setClassName(target.packageName, target.name))

        val next = shadowOf(router).nextStartedActivity
        assertEquals(LoginV2Activity::class.java.name, next.component!!.className)
        assertEquals(link.data, next.data)
    }
}
