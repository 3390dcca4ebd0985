/*
 * Shows the app version and the server's update state, and moves all asynchronous work back onto
 * the main thread. onCreate fills the header, builds the four about items, binds them to the list
 * and observes the view model's setting info, which showSettingInfo stores and uses to set the
 * update text and button. Upgrade events arrive through EventBus subscriptions, which are
 * registered in onCreate and dropped in onDestroy. They are posted onto a main-thread Handler
 * before the companion's static handlers touch the progress dialog. The companion functions are
 * the targets the dispatchers call, and they reach the activity's private state through their
 * activity argument.
 */
package com.bytedance.topgo.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.activity.adapter.AboutAdapter
import com.bytedance.topgo.base.UpgradeWrapperActivity
import com.bytedance.topgo.bean.AboutItemBean
import com.bytedance.topgo.bean.VpnSettingBean
import com.bytedance.topgo.viewmodel.AboutViewModel
import com.sanqihuyu.corplink.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.AppUtils
import unnamed.InstallApkEvent
import unnamed.MultiCallbackDispatcher
import unnamed.Navigator
import unnamed.RunnableDispatcher
import unnamed.ToastUtils
import unnamed.UpgradeFailEvent
import unnamed.UpgradeProgressEvent

/**
 * About the app: its version, the server's update offer with its download (UpgradeVersionService;
 * progress and install through RunnableDispatcher kinds 0 and 1), and the about items: update,
 * privacy policy, user agreement, feedback (MultiCallbackDispatcher kind 0).
 */
class AboutActivity : UpgradeWrapperActivity() {
    private val viewModel: AboutViewModel by viewModels()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the last setting info from the view model. It is null until the first response and
     * after a null one, and while it is null the upgrade button does nothing.
     */
    private var settingInfo: VpnSettingBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        EventBus.getDefault().register(this)
        findViewById<TextView>(R.id.tv_title).setText(R.string.title_about)
        findViewById<View>(R.id.tv_back).setOnClickListener { finish() }
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.tv_about_version).text = getString(R.string.about_version, version)
        // Reads the stored settingInfo at click time, so a tap before any response does nothing.
        findViewById<View>(R.id.btn_about_upgrade).setOnClickListener { settingInfo?.let { installApk(it) } }
        val companion = AboutItemBean.Companion
        val base = AppUtils.getBaseUrl()
        // Order matters: items[0] is the update item that the observer passes to showSettingInfo,
        // so it must stay first.
        val items = listOf(
            AboutItemBean(companion.getACTION_UPDATE(), getString(R.string.about_item_update)),
            AboutItemBean(companion.getACTION_PRIVACY(), getString(R.string.about_item_privacy)).apply { link = "$base/h5/privacy/" },
            AboutItemBean(companion.getACTION_PROTOCOL(), getString(R.string.about_item_protocol)).apply { link = "$base/h5/agreement/" },
            AboutItemBean(companion.getACTION_FEEDBACK(), getString(R.string.about_item_feedback))
        )
        val adapter = AboutAdapter(items)
        adapter.setOnItemClickListener(MultiCallbackDispatcher(this, 0))
        findViewById<RecyclerView>(R.id.rv_about).apply {
            layoutManager = LinearLayoutManager(this@AboutActivity)
            this.adapter = adapter
        }
        // Every emission, a null one included, recomputes the update state of items[0].
        viewModel.settingInfo.observe(this) { showSettingInfo(it, items[0]) }
        viewModel.requestSettingInfo()
    }

    private fun showSettingInfo(bean: VpnSettingBean?, updateItem: AboutItemBean) {
        settingInfo = bean
        // A null bean counts as up to date: the update item is not highlighted, the text says up
        // to date and the button is hidden. The !! below runs only when update is true, which
        // implies the bean is non-null.
        val update = bean != null && bean.isUpdate
        updateItem.highLight = update
        findViewById<TextView>(R.id.tv_about_update).text =
            if (update) getString(R.string.about_update_available, bean!!.versionStr) else getString(R.string.about_up_to_date)
        findViewById<Button>(R.id.btn_about_upgrade).visibility = if (update) View.VISIBLE else View.GONE
    }

    /** This screen's download only: another screen's is that screen's to show. */
    private fun downloading(): Boolean = mProgressDialog?.isShowing == true

    @Subscribe
    fun onUpgradeProgressEvent(event: UpgradeProgressEvent) {
        // Posting instead of calling directly keeps the dialog update on the main thread, whatever
        // thread published the event.
        mainHandler.post(RunnableDispatcher(0, this, event))
    }

    @Subscribe
    fun onInstallApkEvent(event: InstallApkEvent) {
        mainHandler.post(RunnableDispatcher(1, this, event))
    }

    @Subscribe
    fun onUpgradeFailEvent(event: UpgradeFailEvent) {
        mainHandler.post {
            // The failure toast shows only while this screen's dialog is up, so a download started
            // from another screen fails silently here. Dismissing is skipped when no dialog
            // exists.
            if (downloading() && event.message != null) ToastUtils.showToast(0, event.message)
            mProgressDialog?.dismiss()
        }
    }

    override fun onDestroy() {
        // Unregistering before super stops EventBus from delivering new events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        /** Update: the offered version's download, else the check again; links open in the web view; feedback its screen. */
        @JvmStatic
        fun onAboutItemClicked(activity: AboutActivity, item: AboutItemBean) {
            val companion = AboutItemBean.Companion
            // The action values come from AboutItemBean's companion getters. The privacy and
            // agreement items fall through to else, where an item with a null link does nothing.
            when (item.action) {
                companion.getACTION_UPDATE() -> {
                    val info = activity.settingInfo
                    // A tap with no update on offer tells the user the app is up to date and also
                    // asks the server again; the answer reaches showSettingInfo through the
                    // observer set in onCreate.
                    if (info != null && info.isUpdate) {
                        activity.installApk(info)
                    } else {
                        ToastUtils.showToast(0, activity.getString(R.string.about_up_to_date))
                        activity.viewModel.requestSettingInfo()
                    }
                }
                companion.getACTION_FEEDBACK() -> activity.startActivity(Intent(activity, FeedbackActivity::class.java))
                else -> item.link?.let { Navigator.navigateTo(activity, it, item.content) }
            }
        }

        @JvmStatic
        fun onUpgradeProgress(activity: AboutActivity, event: UpgradeProgressEvent) {
            // Passes the event's progress value unchanged to the inherited progress display.
            activity.performUploadProgress(event.progress)
        }

        /** The checked package goes to the system installer (after the "install unknown apps" permission when needed). */
        @JvmStatic
        fun onInstallApk(activity: AboutActivity, event: InstallApkEvent) {
            // Returns early when this screen's dialog is not showing, leaving the install to
            // whichever screen shows it.
            if (!activity.downloading()) return
            // The dialog is dismissed before the installer opens, so it is not still covering the
            // screen when the user comes back.
            activity.mProgressDialog?.dismiss()
            activity.openAPKFile(activity, event.apkFile)
        }
    }
}
