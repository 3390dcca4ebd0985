/*
 * Robolectric tests drive the home page, the app list screen and its search, banners, app icons,
 * the internal-IP report, the sign-in agreement link and the home-screen widget against the server
 * from the SignedInServer rule. They check two kinds of result: the intents the screens start and
 * the requests the server records. setUp seeds two applications, Mail and Calendar, and an
 * "Office" group that holds both; the home list is then expected to show three entries. Each test
 * polls with waitFor until background work has reached the views. Every app list screen built
 * through openAppList or by hand goes into lists so that tearDown can destroy it before
 * closeScreens runs.
 */
package com.bytedance.topgo.activity

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.text.Spanned
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bytedance.topgo.activity.common.CommonWebviewActivity
import com.bytedance.topgo.base.vpn.VpnLocationCacheManager
import com.bytedance.topgo.fragment.HomeAppListFragment
import com.bytedance.topgo.fragment.HomeAppSearchFragment
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.bytedance.topgo.network.SignedInServer
import com.bytedance.topgo.service.ReportInternalIpService
import com.bytedance.topgo.widget.CorpLinkAppWidgetProvider
import com.sanqihuyu.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.VpnNodeServer
import unnamed.LinkClickableSpan

/**
 * The home page's apps and banners, the app list and its search, the response cache of the main
 * screen, app icons, the internal-IP report, the agreement links and the home-screen widget.
 */
@RunWith(RobolectricTestRunner::class)
class AppListTest {
    @get:Rule
    val signedIn = SignedInServer()
    /**
     * A getter rather than a stored value, so each use reads the rule's server at that moment.
     */
    private val server get() = signedIn.server
    private val lists = ArrayList<ActivityController<AppListActivity>>()

    @Before
    fun setUp() {
        // Both names go into the server's application list and into the one named group, so
        // choosing "Office" below shows the same two apps without Wiki.
        server.applications.addAll(listOf("Mail", "Calendar"))
        server.appList.groups["Office"] = listOf("Mail", "Calendar")
    }

    @After
    fun tearDown() {
        // runCatching swallows a failure in one controller's lifecycle steps, for example on a
        // screen a test already finished, so the other screens are still destroyed.
        lists.forEach { runCatching { it.pause().stop().destroy() } }
        closeScreens()
    }

    /** "Show all" on the home page, and the app list it opens. */
    private fun openAppList(): AppListActivity {
        // The home list must hold its three entries before "Show all" is clicked.
        val (activity, home) = launchHome()
        assertTrue(waitFor(15) { home.mBinding.rvApps.adapter?.itemCount == 3 })
        home.mBinding.tvShowAllApps.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(AppListActivity::class.java.name, intent.component!!.className)
        // The screen is built from the very intent the home page started, so whatever that intent
        // carries reaches the app list as it would on a device.
        return Robolectric.buildActivity(AppListActivity::class.java, intent).setup().also { lists.add(it) }.get()
    }

    /**
     * The nav host's first child fragment is whichever destination is showing, so callers cast it
     * to the page they expect.
     */
    private fun fragment(list: AppListActivity) =
        list.supportFragmentManager.findFragmentById(R.id.app_list_nav_host)!!.childFragmentManager.fragments.first()

    private fun names(list: RecyclerView): List<String> {
        // The row call's result is thrown away; it runs only for its effect on the list before
        // childCount is read.
        row(list, 0, "")
        // A row with no tv_name child is read as a TextView itself, as with the group entries; a
        // row that is neither fails with ClassCastException.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .map { (it.findViewById<View>(R.id.tv_name) ?: it) as android.widget.TextView }.map { it.text.toString() }
    }

    @Test
    fun showAllOpensTheAppListWithTheServersGroupsAndAnAppOpensItsLink() {
        val list = openAppList()
        val page = fragment(list) as HomeAppListFragment
        val groups = page.requireView().findViewById<RecyclerView>(R.id.rv_app_groups)!!
        // The groups list puts "All" first, then the server's group names.
        assertTrue(waitFor(15) { names(groups) == listOf("All", "Office") })
        // With "All" chosen the list holds Wiki followed by the two seeded apps.
        assertEquals(listOf("Wiki", "Mail", "Calendar"), names(page.appsBinding.recyclerView))

        row(groups, 0, "Office")!!.performClick()
        assertTrue(waitFor(15) { names(page.appsBinding.recyclerView) == listOf("Mail", "Calendar") })

        // The app list screen opens an app's link inside CommonWebviewActivity and passes the
        // address in the "url" extra.
        row(page.appsBinding.recyclerView, R.id.tv_name, "Mail")!!.performClick()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(CommonWebviewActivity::class.java.name, opened.component!!.className)
        assertEquals("https://mail.example.com", opened.getStringExtra("url"))
    }

    @Test
    fun theHomePageShowsTheAppsOfTheUserInfoAndAnAppOpensItsLink() {
        val (activity, home) = launchHome()
        // The home page has to show its apps section as well as load three items, since the
        // section stays hidden until the user info arrives.
        assertTrue(waitFor(15) { home.mBinding.layoutApps.isShown && home.mBinding.rvApps.adapter?.itemCount == 3 })
        row(home.mBinding.rvApps, R.id.tv_name, "Calendar")!!.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        // Unlike the app list screen, the home page opens an app's link through an ACTION_VIEW
        // intent whose data is the address.
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://calendar.example.com", opened.dataString)
    }

    @Test
    fun bannersShowTheirImagesAndAClickIsReportedAndOpensItsLink() {
        Glide.tearDown() // Glide starts with this process's activation (the stored certificate)
        server.banners.addAll(listOf("https://news.example.com/1", "https://news.example.com/2"))
        val (activity, home) = launchHome()
        val banners = home.mBinding.bannerLayout.recyclerView
        // One adapter item for each banner added above.
        assertTrue(waitFor(15) { banners.isShown && banners.adapter?.itemCount == 2 })
        row(banners, 0, "")
        val first = banners.getChildAt(0) as ImageView
        // A BitmapDrawable shows that the image was downloaded and decoded, not just that a
        // placeholder was set.
        assertTrue(waitFor(15) { first.drawable is android.graphics.drawable.BitmapDrawable })

        first.performClick()
        // Exactly one click report, for the first banner's address, must reach the server.
        assertTrue(waitFor(15) { server.bannerClicks == listOf("https://news.example.com/1") })
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(CommonWebviewActivity::class.java.name, opened.component!!.className)
        assertEquals("https://news.example.com/1", opened.getStringExtra("url"))
    }

    private fun search(list: AppListActivity): HomeAppSearchFragment {
        fragment(list).requireView().findViewById<View>(R.id.tv_search_entry)!!.performClick()
        // The condition never holds, so this pumps the main looper for a full second and lets the
        // navigation settle.
        waitFor(1) { false }
        assertEquals(R.id.nav_app_search, list.findNavController(R.id.app_list_nav_host).currentDestination!!.id)
        return fragment(list) as HomeAppSearchFragment
    }

    private fun type(page: HomeAppSearchFragment, text: String) {
        page.mBinding.searchInput.setText(text)
        // Firing IME_ACTION_SEARCH on the input starts the search the way the keyboard's search
        // key would.
        page.mBinding.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun searchFindsAppsByPartOfTheNameShowsTheEmptyTextAndKeepsTheHistory() {
        var page = search(openAppList())
        type(page, "CAL")
        // "CAL" finds Calendar: matching ignores case and works on part of the name.
        assertTrue(waitFor(15) { page.mBinding.resultList.isShown && names(page.mBinding.resultList) == listOf("Calendar") })

        type(page, "nothing like it")
        // A query with no match shows the empty layout and hides the result text.
        assertTrue(waitFor(15) { page.mBinding.emptyLayout.root.isShown })
        assertTrue(!page.mBinding.resultText.isShown)

        // "ma" matches Mail only, and opening it is what puts it into the history.
        type(page, "ma")
        assertTrue(waitFor(15) { names(page.mBinding.resultList) == listOf("Mail") })
        row(page.mBinding.resultList, 0, "Mail")!!.performClick()
        assertNotNull(shadowOf(page.requireActivity()).nextStartedActivity)
        page.requireActivity().finish()

        // a new app list screen shows the app opened from the last search as history
        val again = Robolectric.buildActivity(AppListActivity::class.java).setup().also { lists.add(it) }.get()
        waitFor(1) { false }
        // The search page is opened again on each try, because the history may reach the new
        // screen only after its first opening.
        assertTrue(waitFor(15) {
            page = search(again)
            page.mBinding.hintText.isShown && names(page.mBinding.defaultList) == listOf("Mail")
        })
    }

    @Test
    fun withTheServerStoppedANewStartShowsTheStoredAppsSettingsAndNodes() {
        // One lab link gives the toolbox exactly one entry.
        server.labLinks.add("https://tools.example.com")
        // The node is stopped in the finally block even when the first run fails, so it never
        // outlives the test.
        val node = VpnNodeServer.start("Node A")
        try {
            freshVpnProcess()
            val (_, home) = launchHome()
            // The first start, with the server up, has to load the toolbox and the VPN locations
            // before the screens close.
            assertTrue(waitFor(15) { home.mBinding.rvToolbox.adapter?.itemCount == 1 && VpnLocationCacheManager.hasVpnLocations() })
            closeScreens()
        } finally {
            node.shutdown()
        }
        // With the server down, the second start can fill the toolbox, the tenant name and the VPN
        // locations only from what the first start stored.
        server.shutdown()

        freshVpnProcess()
        val (activity, home) = launchHome()
        assertTrue(waitFor(15) {
            home.mBinding.rvToolbox.adapter?.itemCount == 1 && activity.findViewById<android.widget.TextView>(R.id.tv_company)!!.text.toString() == server.tenantName
        })
        assertTrue(waitFor(15) { VpnLocationCacheManager.hasVpnLocations() })
    }

    @Test
    fun anAppIconLoadsOverHttpsWithTheActivationsCertificate() {
        Glide.tearDown() // Glide starts with this process's activation (the stored certificate)
        server.appList.iconColours["Mail"] = 0x3370FF
        val list = openAppList()
        val apps = (fragment(list) as HomeAppListFragment).appsBinding.recyclerView
        assertTrue(waitFor(15) { row(apps, R.id.tv_name, "Mail") != null })
        // The server records the icon's path, which shows that the request reached it over HTTPS.
        assertTrue(waitFor(15) { "/icons/mail.png" in server.appList.iconRequests })
        val icon = row(apps, R.id.tv_name, "Mail")!!.findViewById<ImageView>(R.id.iv_icon)!!
        assertTrue(waitFor(15) { icon.drawable is android.graphics.drawable.BitmapDrawable })
    }

    @Test
    fun startingTheMainScreenReportsTheInternalAddresses() {
        val (activity, _) = launchHome()
        // generateSequence keeps taking started services until nextStartedService returns null;
        // first throws NoSuchElementException if the report service never appears.
        val start = generateSequence { shadowOf(activity.application).nextStartedService }
            .first { it.component?.className == ReportInternalIpService::class.java.name }
        // Robolectric does not run started services, so the service is built from that intent and
        // given one start command (flags 0, start id 1).
        Robolectric.buildService(ReportInternalIpService::class.java, start).create().startCommand(0, 1)
        assertTrue(waitFor(15) { server.appList.internalIpReports.isNotEmpty() })
        // The first report must equal the addresses NetworkStatusUtil works out on the device.
        assertEquals(unnamed.NetworkStatusUtil.getInternalIps(), server.appList.internalIpReports[0])
    }

    @Test
    fun aSignInAgreementsNameOpensTheAgreement() {
        val app = RuntimeEnvironment.getApplication()
        val signIn = Robolectric.buildActivity(LoginV2Activity::class.java, Intent(app, LoginV2Activity::class.java)).setup().get()
        val privacy = signIn.findViewById<ViewGroup>(R.id.privacy_layout)!!
        assertTrue(waitFor(15) { privacy.childCount > 0 })
        // The agreement text is the checkbox label; single() requires exactly one
        // LinkClickableSpan in it.
        val text = (privacy.getChildAt(0) as CheckBox).text as Spanned
        val link = text.getSpans(0, text.length, LinkClickableSpan::class.java).single()
        link.onClick(privacy.getChildAt(0))
        val opened = shadowOf(signIn).nextStartedActivity
        assertEquals(CommonWebviewActivity::class.java.name, opened.component!!.className)
        // Only the prefix is fixed; the rest of the address is not checked.
        assertTrue(opened.getStringExtra("url")!!.startsWith("https://example.com/agreement/"))
    }

    @Test
    fun theWidgetShowsWhetherCodesAreOnAndOpensTheApp() {
        val app = RuntimeEnvironment.getApplication()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // createWidget registers one widget instance with that layout and returns its id.
        val id = widgets.createWidget(CorpLinkAppWidgetProvider::class.java, R.layout.widget_corplink)
        // The broadcast goes straight to the provider with key_is_otp_on set, and the provider
        // redraws the widget.
        app.sendBroadcast(Intent(app, CorpLinkAppWidgetProvider::class.java).putExtra("key_is_otp_on", true))
        waitFor(1) { false }
        val view = widgets.getViewFor(id)
        assertEquals(app.getString(R.string.widget_otp_on), view.findViewById<TextView>(R.id.tv_widget_otp)!!.text.toString())

        // A click on the widget's root opens the app's launcher activity.
        view.performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, opened.component)
    }
}
