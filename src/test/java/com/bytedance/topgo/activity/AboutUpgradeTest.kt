/*
 * Runs the About screen against a signed-in server that offers version 2.0.0. download opens About
 * from the drawer, waits for the offer and taps upgrade. Robolectric only records a started
 * service, so the helper then builds and starts UpgradeVersionService from the captured intent.
 * With the offered MD5 the package reaches an ACTION_VIEW installer intent. With another MD5 the
 * failure toast shows instead.
 */
package com.bytedance.topgo.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.bytedance.topgo.network.SignedInServer
import com.bytedance.topgo.service.UpgradeVersionService
import com.sanqihuyu.corplink.R
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The about screen from the drawer: the version, the server's update and its download. */
@RunWith(RobolectricTestRunner::class)
class AboutUpgradeTest {
    @get:Rule
    val signedIn = SignedInServer()
    private val server get() = signedIn.server

    @Before
    fun setUp() {
        server.latestVersion = "2.0.0"
        // Grants the app the ability to request package installs, so a downloaded package can go
        // on to the installer.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(true)
    }

    @After
    fun tearDown() {
        closeOpened()
    }

    /** Opens About from the drawer, waits for the update offer and starts its download as the system would. */
    private fun download(): AboutActivity {
        val main = launchHome().first
        openDrawerItem(main, main.getString(R.string.home_drawer_menu_item_about, main.getString(R.string.app_name)))
        val about = open(AboutActivity::class.java, awaitStarted(main, AboutActivity::class.java))
        assertTrue(waitFor(15) { "2.0.0" in about.findViewById<TextView>(R.id.tv_about_update).text })
        // The installed version reads 1.0, below the offered 2.0.0.
        assertEquals("Version 1.0", about.findViewById<TextView>(R.id.tv_about_version).text.toString())

        about.findViewById<View>(R.id.btn_about_upgrade).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Drains recorded service starts until the upgrade service appears; first throws if that
        // service never started.
        val start = generateSequence { app.nextStartedService }.first { it.component?.className == UpgradeVersionService::class.java.name }
        // Starts the service with start id 1, because Robolectric records a service start without
        // running it.
        Robolectric.buildService(UpgradeVersionService::class.java, start).create().startCommand(0, 1)
        return about
    }

    @Test
    fun aPackageWithTheOfferedMd5GoesToTheInstaller() {
        val about = download()

        assertTrue(waitFor(15) { shadowOf(about).peekNextStartedActivity()?.action == Intent.ACTION_VIEW })
        assertEquals("application/vnd.android.package-archive", shadowOf(about).nextStartedActivity.type)
        val apk = File(UpgradeVersionService.getDownloadDir(about), "upgrade.apk")
        // The saved file must hold exactly the bytes the server served.
        assertArrayEquals(server.settings.upgradePackage, apk.readBytes())
    }

    @Test
    fun aPackageWithAnotherMd5EndsInTheFailureMessage() {
        // Thirty-two zeros cannot match the package's digest, so the check after the download
        // fails.
        server.settings.upgradeMd5 = "0".repeat(32)
        val about = download()

        assertTrue(waitFor(15) { ShadowToast.getTextOfLatestToast() == about.getString(R.string.upgrade_fail) })
        assertNull(shadowOf(about).nextStartedActivity)
        // "!= true" holds both when no dialog was made and when it is hidden.
        assertTrue(about.mProgressDialog?.isShowing != true)
    }
}
