/*
 * Tests open the help page, the permissions page, the MFA push dialog and the security check
 * screen as the main screen does. Each test starts the home page through launchHome, goes through
 * a drawer entry or waits for the screen the main screen starts by itself, and then checks the
 * page against the server's data. The permissions tests build AuthPermissionActivity themselves
 * and destroy it in a finally block. Other opened screens are closed in tearDown.
 */
package com.bytedance.topgo.activity

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.bytedance.topgo.activity.common.CommonWebviewActivity
import com.bytedance.topgo.network.SignedInServer
import com.sanqihuyu.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The help page, the permissions page, the MFA push requests and the security check, as the main screen opens them. */
@RunWith(RobolectricTestRunner::class)
class DrawerPagesTest {
    @get:Rule
    val signedIn = SignedInServer()
    private val server get() = signedIn.server

    @After
    fun tearDown() {
        closeOpened()
    }

    @Test
    fun helpOpensTheServersHelpPageInTheWebView() {
        val main = launchHome().first
        openDrawerItem(main, main.getString(R.string.home_drawer_menu_item_help))
        val page = open(CommonWebviewActivity::class.java, awaitStarted(main, CommonWebviewActivity::class.java))

        val webView = page.findViewById<WebView>(R.id.web_view)
        assertTrue(waitFor(15) { shadowOf(webView).lastLoadedUrl != null })
        assertEquals("https://${server.hostPort()}/h5/help/", shadowOf(webView).lastLoadedUrl)
        // The page title is the drawer entry's own label.
        assertEquals(main.getString(R.string.home_drawer_menu_item_help), page.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    /** The permissions page as the drawer's "Authorizations" entry opens it. */
    private fun openPermissions() = launchHome().first.let { main ->
        openDrawerItem(main, main.getString(R.string.authorize_title))
        // The page is built from the intent the main screen started, so it gets what the drawer
        // passed.
        Robolectric.buildActivity(AuthPermissionActivity::class.java, awaitStarted(main, AuthPermissionActivity::class.java)).setup()
    }

    /** The page's row of the permission shown as [name]. */
    private fun row(page: AuthPermissionActivity, name: String): TextView {
        val list = page.findViewById<android.view.ViewGroup>(R.id.ll_permission_items)
        // A row is found by its "name:" prefix; first throws NoSuchElementException when no row
        // matches.
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text.startsWith("$name:") }
    }

    @Test
    fun aRefusedCameraIsAskedForAndShownGrantedWhenThePageComesBack() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val page = openPermissions()
        try {
            assertTrue(row(page.get(), "Camera").text.startsWith("Camera: not granted"))
            row(page.get(), "Camera").performClick()
            // A click on a refused row requests exactly one permission, CAMERA.
            assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(page.get()).lastRequestedPermission.requestedPermissions.toList())

            shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            // The rows are read again on resume, so the grant shows without rebuilding the page.
            page.pause().resume()

            assertTrue(row(page.get(), "Camera").text.startsWith("Camera: granted"))
        } finally {
            // Destroyed even when an assertion fails, so the page never leaks into later tests.
            page.pause().stop().destroy()
        }
    }

    @Test
    fun installingAppsAndACameraRefusedForGoodOpenTheSystemsSettingsPage() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        val page = openPermissions()
        try {
            row(page.get(), "Install apps").performClick()
            val install = shadowOf(page.get()).nextStartedActivity
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, install.action)
            // The settings intent targets this package through a package: URI.
            assertEquals(Uri.parse("package:" + page.get().packageName), install.data)

            // the system's answer to a refusal with "don't ask again": no rationale to show
            page.get().onRequestPermissionsResult(1200, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
            row(page.get(), "Camera").performClick()

            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(page.get()).nextStartedActivity.action)
        } finally {
            page.pause().stop().destroy()
        }
    }

    @Test
    fun aPendingMfaPushIsShownAndItsApprovalReachesTheServer() {
        // One pending push under the id m-1 whose message the dialog has to show.
        server.mfaPushes["m-1"] = "Sign-in request"
        launchHome()

        assertTrue(waitFor(15) { pushDialog() != null })
        pushDialog()!!.findViewById<View>(R.id.btn_positive).performClick()

        // Approving sends "confirm" for m-1, and the server then has no pending pushes left.
        assertTrue(waitFor(15) { server.settings.mfaPushAnswers["m-1"] == "confirm" })
        assertTrue(server.mfaPushes.isEmpty())
    }

    /**
     * Returns the first showing dialog whose text includes the push message, or null while none
     * does.
     */
    private fun pushDialog() = ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && "Sign-in request" in texts(it.window!!.decorView) }

    @Test
    fun aFailedSecurityCheckOpensTheCheckScreenWithTheFailedItem() {
        server.securityChecks.clear()
        // Only these two checks run; with ADB_ENABLED set to 1 the USB debugging check fails and
        // root passes.
        server.securityChecks.addAll(listOf("usb_debug", "root"))
        Settings.Global.putInt(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ADB_ENABLED, 1)
        val main = launchHome().first

        val check = open(SecurityCheckActivity::class.java, awaitStarted(main, SecurityCheckActivity::class.java))

        // result is set once the check has finished.
        assertTrue(waitFor(15) { check.result != null })
        val items = texts(check.findViewById(R.id.ll_security_items))
        assertTrue(items, "USB debugging: failed" in items && "Root access: passed" in items)
        assertEquals(check.getString(R.string.security_check_failed), check.findViewById<TextView>(R.id.tv_security_summary).text.toString())
        // Exactly one report reaches the server, and it records usb_debug as not passed.
        assertTrue(server.settings.securityReports.single().contains("\"key\":\"usb_debug\",\"level\":1,\"passed\":false"))
    }
}
