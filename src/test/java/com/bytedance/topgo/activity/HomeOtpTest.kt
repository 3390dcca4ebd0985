package com.bytedance.topgo.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.fragment.HomeFragment
import com.bytedance.topgo.fragment.OTPVerifyDialogFragment
import com.bytedance.topgo.network.SignedInServer
import com.bytedance.topgo.viewmodel.HomeViewModel
import com.bytedance.topgo.widget.HomeOtpLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.sanqihuyu.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import unnamed.ZxingHandler
import java.time.Duration

/** The home page's OTP card: the verify dialog, scanning a code in, export by migration QR. */
@RunWith(RobolectricTestRunner::class)
class HomeOtpTest {
    @get:Rule
    val signedIn = SignedInServer()
    /**
     * This is a getter because the rule sets its server only in before(), after this class is
     * constructed.
     */
    private val server get() = signedIn.server
    /**
     * Controllers are kept in start order, so the list is walked in reverse to close the newest
     * screens first.
     */
    private val started = ArrayList<ActivityController<*>>()

    /**
     * Gives every data source default media info, so preparing the beep's player has media data to
     * work with.
     */
    @Before
    fun setUp() {
        // the scanner's beep
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    /** Closes the screens, so their home pages leave the event bus the next test posts scans on. */
    @After
    fun tearDown() {
        // Reversed so that screens started from the main screen (the scanner and export screens)
        // go down before it does.
        started.reversed().forEach { it.pause().stop().destroy() }
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible.
     * Robolectric never launches a started intent by itself, so tests pass it here.
     */
    private fun <T : android.app.Activity> start(type: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(type, intent).setup().also { started.add(it) }.get()

    private fun launch(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        val activity = start(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
        settle()
        return activity
    }

    /**
     * Home is a child of the nav host fragment. first {} throws if the home page is not among its
     * fragments.
     */
    private fun home(activity: MainActivity): HomeFragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.first { it is HomeFragment } as HomeFragment

    /** The scanner as the OTP sheet's "Scan to add" opens it. */
    private fun openSheetScanner(activity: MainActivity, home: HomeFragment): ScannerNativeActivity {
        home.mBinding.layoutOtp.mBinding.ivMore.performClick()
        // pendingTask holds the sheet's view that ivMore opened.
        home.pendingTask!!.findViewById<View>(R.id.tv_otp_scan)!!.performClick()
        // Reading nextStartedActivity also takes the intent off the shadow's queue.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("add_otp", intent.getStringExtra("from_page"))
        return start(ScannerNativeActivity::class.java, intent)
    }

    private fun codeTexts(layout: HomeOtpLayout): List<String> {
        val list = layout.mBinding.rvOtp
        // Exact width 800 and height at most 2000 let the RecyclerView bind and place its rows.
        // Before any layout, childCount is 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 800, 2000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_otp_code).text.toString() }
    }

    @Test
    fun codesThatNeedVerificationShowOnlyAfterTheRightCode() {
        // With otpNeedVerify set, the codes stay masked until the emailed code is confirmed.
        server.otpNeedVerify = true
        server.mfaType = "email"
        val home = home(launch())
        val layout = home.mBinding.layoutOtp

        layout.mBinding.ivShow.performClick(); settle()
        val dialog = home.childFragmentManager.findFragmentByTag("otp_verify") as OTPVerifyDialogFragment
        val sent = server.sentCodes[server.userId]!!
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.otp_mfa_title_email), dialog.binding.tvTitle.text.toString())

        // This picks a code that can never equal the one sent.
        dialog.binding.etCode.setText(if (sent == "000000") "111111" else "000000")
        dialog.binding.btnPositive.performClick(); settle()
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isAdded)
        assertFalse(layout.isOtpShow)
        // Every masked code is made of '*' characters only.
        assertTrue(codeTexts(layout).all { it.all { c -> c == '*' } })

        dialog.binding.etCode.setText(sent)
        dialog.binding.btnPositive.performClick(); settle()
        assertNull(home.childFragmentManager.findFragmentByTag("otp_verify"))
        assertTrue(layout.isOtpShow)
        val shown = codeTexts(layout).single()
        val now = System.currentTimeMillis() + HomeViewModel.timeDiff
        // The code for now or for the previous 30-second step is accepted, because the step may
        // roll over between drawing and checking. For example, drawn at 59.9 s and checked at 60.1
        // s, the code on screen matches the one for now - 30000.
        assertTrue(shown, shown in setOf(HomeOtpLayout.code(layout.otpList[0], now), HomeOtpLayout.code(layout.otpList[0], now - 30_000)))
    }

    @Test
    fun sheetScanAddsAnOtpCodeOnTopAndRefusesOtherText() {
        val activity = launch()
        val home = home(activity)
        val scanner = openSheetScanner(activity, home)

        // A URL that is not otpauth shows the not-supported toast, and the scanner stays open.
        ScannerNativeActivity.ZxingCallback(scanner).onSuccess(Result("https://example.com/", null, null, BarcodeFormat.QR_CODE))
        assertEquals(activity.getString(R.string.otp_not_support), ShadowToast.getTextOfLatestToast())
        assertFalse(scanner.isFinishing)

        ScannerNativeActivity.ZxingCallback(scanner)
            .onSuccess(Result("otpauth://totp/Acme:bob@example.com?secret=KRSXG5CTMVRXEZLU&issuer=Acme", null, null, BarcodeFormat.QR_CODE))
        assertTrue(scanner.isFinishing)
        // (home pages that other test classes left open may have stored it first)
        home.refreshOtpLayout(); settle()
        val accounts = home.mBinding.layoutOtp.otpList
        // The scanned account comes first, then the signed-in user's default account.
        assertEquals(listOf("bob@example.com", server.userEmail), accounts.map { it.email })
    }

    @Test
    fun exportQrOfTwoSelectedCodesAddsExactlyThoseTwo() {
        val activity = launch()
        val home = home(activity)
        for (secret in listOf("BOB23456BOB23456", "CAROL234CAROL234")) {
            // The account names are the first five letters of each secret, "BOB23" and "CAROL".
            // The -1 is passed through to saveOtpByScan as is.
            home.homeViewModel.saveOtpByScan("otpauth://totp/Acme:${secret.take(5)}?secret=$secret&issuer=Acme", -1)
        }
        settle()
        // This count is the default account plus the two scanned ones.
        assertEquals(3, home.mBinding.layoutOtp.otpList.size)

        home.mBinding.layoutOtp.mBinding.ivMore.performClick()
        home.pendingTask!!.findViewById<View>(R.id.tv_otp_migration)!!.performClick()
        val export = start(OTPMigrationActivity::class.java, shadowOf(activity).nextStartedActivity)
        val rows = export.findViewById<RecyclerView>(R.id.rv_otp_migration)
        // measure(0, 0) uses UNSPECIFIED specs, so all three rows get laid out.
        rows.measure(0, 0); rows.layout(0, 0, 800, 2000)
        assertEquals(3, rows.childCount)
        val picked = (0 until 3).map { export.adapter.data[it] }.filter { it.email != server.userEmail }
        // A click on a row toggles that row into the export selection, and only the two
        // non-default rows are clicked.
        for (i in 0 until 3) if (export.adapter.data[i] in picked) rows.getChildAt(i).performClick()
        export.findViewById<View>(R.id.btn_otp_migration_confirm).performClick()
        val qr = (export.qrImage.drawable as BitmapDrawable).bitmap

        // another device: those two are not stored there
        for (bean in picked) unnamed.AppState.getOtpDb().delete(bean.id)
        home.refreshOtpLayout(); settle()
        assertEquals(1, home.mBinding.layoutOtp.otpList.size)

        // Starts the scanner with the same from_page extra that the sheet's intent carries.
        val scanner = start(ScannerNativeActivity::class.java, Intent().putExtra("from_page", "add_otp"))
        scan(scanner, qr)
        assertTrue(scanner.isFinishing)
        // (home pages that other test classes left open may have stored them first)
        home.refreshOtpLayout(); settle()
        assertEquals(picked.map { it.email to it.secret }.toSet(),
            home.mBinding.layoutOtp.otpList.filter { !it.isDefault }.map { it.email to it.secret }.toSet())
        assertEquals(3, home.mBinding.layoutOtp.otpList.size)
    }

    @Test
    fun editModeMovesTheThirdCodeToTheTopAndANewStartKeepsTheOrder() {
        val home = home(launch())
        for (secret in listOf("BOB23456BOB23456", "CAROL234CAROL234")) {
            home.homeViewModel.saveOtpByScan("otpauth://totp/Acme:${secret.take(5)}?secret=$secret&issuer=Acme", -1)
        }
        settle()
        val layout = home.mBinding.layoutOtp
        val before = layout.otpList.map { it.email }
        assertEquals(3, before.size)

        layout.mBinding.ivMore.performClick()
        home.pendingTask!!.findViewById<View>(R.id.tv_otp_edit)!!.performClick()
        settle()
        dragUp(layout.mBinding.rvOtp, 2, 0); settle()
        // Dragging row 2 to row 0 turns [a, b, c] into [c, a, b].
        val moved = listOf(before[2], before[0], before[1])
        assertEquals(moved, layout.otpList.map { it.email })

        // Destroying every screen and launching again makes the home page read the order back from
        // storage.
        started.reversed().forEach { it.pause().stop().destroy() }
        started.clear()
        assertEquals(moved, home(launch()).mBinding.layoutOtp.otpList.map { it.email })
    }

    /**
     * A long press on row [from], then the finger moved up until the row's top is just above row
     * [to] (the only row it then covers), and lifted at once (held there, the list would scroll).
     */
    private fun dragUp(list: RecyclerView, from: Int, to: Int) {
        // The drag starts 2 px inside the dragged row and ends 2 px above the target row's top.
        val start = list.getChildAt(from).top + 2f
        val end = list.getChildAt(to).top - 2f
        val down = SystemClock.uptimeMillis()
        // All events share one downTime, and only ACTION_DOWN uses the start y.
        val send = { action: Int -> list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 10f, if (action == MotionEvent.ACTION_DOWN) start else end, 0)) }
        send(MotionEvent.ACTION_DOWN)
        // Idling the main looper for twice the long-press timeout lets the long press fire, so the
        // drag can begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * ViewConfiguration.getLongPressTimeout()))
        // the first move hands the gesture to the drag, the second moves the row
        send(MotionEvent.ACTION_MOVE)
        send(MotionEvent.ACTION_MOVE)
        send(MotionEvent.ACTION_UP)
    }

    /** Hands a picture to the scanner's decoder, as its album pick does, and waits for the answer. */
    private fun scan(scanner: ScannerNativeActivity, picture: Bitmap) {
        // The handler owns its decode thread, and decode_bitmap carries the picture to it.
        val handler = ZxingHandler(ScannerNativeActivity.ZxingCallback(scanner))
        Message.obtain(handler.decodeThread.handler, R.id.decode_bitmap, picture).sendToTarget()
        // This polls for at most 300 × 50 ms = 15 s and runs the main looper each time, so the
        // result posted there is handled. Once the scanner is finishing, the remaining turns do
        // nothing.
        repeat(300) { if (!scanner.isFinishing) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }
        // quit ends the decode thread, and the join waits at most 2 s for it.
        Message.obtain(handler.decodeThread.handler, R.id.quit).sendToTarget()
        handler.decodeThread.join(2000)
    }

    @Test
    fun aHomePageShownAgainAnswersAnAddedCodeOnce() {
        val activity = launch()
        val home = home(activity)
        val nav = activity.findNavController(R.id.nav_host_fragment)
        // Going to settings and back rebuilds the home page's view over the same fragment. The
        // test checks that an added code is then answered only once.
        nav.navigate(R.id.nav_setting); settle()
        nav.popBackStack(); settle()

        val toasts = ShadowToast.shownToastCount()
        home.homeViewModel.saveOtpByScan("otpauth://totp/Acme:bob?secret=BOB23456BOB23456&issuer=Acme", -1)
        assertTrue(waitFor(15) { ShadowToast.shownToastCount() > toasts })
        settle()
        // After settling, exactly one new toast has appeared, not one for each time the page was
        // shown.
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.otp_add_success), ShadowToast.getTextOfLatestToast())
    }
}
