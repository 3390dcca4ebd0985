/*
 * Wraps a deferred action in a Runnable. The kind number fixed at construction picks one branch of
 * run, which casts target and argument to the types that branch expects and calls into the
 * matching activity, service, view model or helper. Upgrade download outcomes, diagnosis results,
 * security-check results, location and font delivery, guest Wi-Fi form filling and Wi-Fi
 * connection errors all pass through this one class. Instances share no state beyond the objects
 * handed to them.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import android.location.Location
import android.media.projection.MediaProjection
import android.net.Uri
import org.greenrobot.eventbus.EventBus

import androidx.biometric.BiometricFragment
import androidx.biometric.BiometricPrompt
import androidx.browser.trusted.TrustedWebActivityServiceConnectionPool
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.util.Consumer
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.AboutActivity
import com.bytedance.topgo.activity.DiagnoseAdvancedActivity
import com.bytedance.topgo.activity.DiagnoseProcessActivity
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.activity.SecurityCheckActivity
import com.bytedance.topgo.activity.adapter.GuestWifiRecordAdapter
import com.bytedance.topgo.base.WebViewContainer
import com.bytedance.topgo.base.diagnose.DiagnoseItemResult
import com.bytedance.topgo.base.vpn.WgaVpnService
import com.bytedance.topgo.bean.GuestWifiRecordBean
import com.bytedance.topgo.bean.SecurityCheckResultBean
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.fragment.GuestWifiInfoFragment
import com.bytedance.topgo.safemode.SafeModeActivity
import com.bytedance.topgo.service.UpgradeVersionService
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr
import com.bytedance.topgo.viewmodel.SecurityConfigViewModel
import com.sanqihuyu.corplink.R

import java.io.File
import java.util.Locale

import kotlin.jvm.internal.Ref

/**
 * target is the object acted on and argument the payload; which types they must be depends
 * entirely on kind.
 */
class RunnableDispatcher(val kind: Int, val target: Any?, val argument: Any?)
    : Runnable {
    override fun run() {
        // A target or argument of the wrong type for its kind throws ClassCastException. Any kind
        // not listed, such as 3, 6, 10, 15 or 18, falls into the Wi-Fi branch at the end.
        when (kind) {
            0 -> AboutActivity.onUpgradeProgress(target as AboutActivity, argument as UpgradeProgressEvent)
            1 -> AboutActivity.onInstallApk(target as AboutActivity, argument as InstallApkEvent)
            // Kind 2 loads the argument as a URL string into the web view held by the target's
            // container.
            2 -> ((target as WebViewHolder).container as WebViewContainer).webView.loadUrl(argument as String)
            // For kinds 4 and 5 the roles are swapped: target is the diagnosis result and argument
            // is the activity.
            4 -> DiagnoseAdvancedActivity.applyResult(target as DiagnoseItemResult, argument as DiagnoseAdvancedActivity)
            5 -> DiagnoseProcessActivity.applyResult(target as DiagnoseItemResult, argument as DiagnoseProcessActivity)
            // Kind 7 fills the first row of the guest Wi-Fi form from a saved record. It does so
            // only when the holder at adapter position 0 is a GuestInfoViewHolder; otherwise
            // nothing changes and the adapter is not refreshed.
            7 -> {
                val frag = target as GuestWifiInfoFragment
                val holder = (frag.mBinding.recyclerView as RecyclerView).findViewHolderForAdapterPosition(0)
                if (holder is GuestWifiRecordAdapter.GuestInfoViewHolder) {
                    val bean = argument as GuestWifiRecordBean
                    bean.getMobile()
                    val fragTag = frag.logTag
                    Logger.debug(fragTag)
                    val mobile = bean.getMobile()
                    if (mobile != null) {
                        // The mobile number is split at its first space, so "+1 2345" gives
                        // country code "+1" and local number "2345". Without a space, the country
                        // code falls back to "+86" and the whole string becomes the local number.
                        val countryPhone = mobile.substringBefore(" ", "+86")
                        val localPhone = mobile.substringAfter(" ", mobile)
                        Logger.debug(fragTag)
                        val adapter = frag.adapter
                        adapter?.updateCurrentCountryCode(countryPhone)
                        holder.itemBinding.mobileText.setText(localPhone)
                    }
                    val adapter = frag.adapter
                    // The selected time is reset to now whether or not a mobile number was
                    // present.
                    adapter?.setMSelectTime(System.currentTimeMillis())
                    bean.getReason()?.let {
                        // toInt throws NumberFormatException if the stored reason is not numeric.
                        val reason = it.toInt()
                        val adapter = frag.adapter
                        adapter?.setMSelectReason(reason)
                    }
                    // A full refresh lets the adapter redraw with the country code, time and
                    // reason set above.
                    frag.adapter?.notifyDataSetChanged()
                }
            }
            8 -> (target as Consumer<Location>).accept(argument as Location)
            9 -> MainActivity.applySchemaSource(target as MainActivity, argument as Ref.ObjectRef<*>)
            11 -> (target as ResourcesCompat.FontCallback).onFontRetrieved(argument as Typeface)
            // Kind 12 reports a failed download in safe mode: it dismisses any progress dialog,
            // logs the argument as the cause and shows the upgrade-failure toast.
            12 -> {
                val activity = target as SafeModeActivity
                activity.mProgressDialog?.dismiss()
                Logger.error(activity.tag, "failed to download file" + argument, null)
                ToastUtils.showToast(
                    0,
                    TopGoApplication.instance.getString(R.string.upgrade_fail)
                )
            }
            13 -> SecurityCheckActivity.onSecurityCheckResult(
                target as SecurityCheckActivity,
                argument as SecurityCheckResultBean
            )
            14 -> SecurityConfigViewModel.onCheckResult(
                target as SecurityConfigViewModel,
                argument as SecurityCheckResultBean
            )
            // Kind 16 handles a finished upgrade download. The argument is the downloaded file's
            // path; the file is moved to the service's download path and its MD5 is checked
            // against the version info.
            16 -> {
                val handler = target as UpgradeDownloadHandler
                Logger.debug("UpgradeVersionService")
                val service = handler.service as UpgradeVersionService
                val savedPath = service.downloadPath()
                val fileDownload = File(argument as String)
                fileDownload.renameTo(File(savedPath))
                val md5 = service.versionInfo.getMd5()
                val fileHash = DnsResolver.computeMd5(savedPath)
                // Both hashes must be present and match ignoring case; a missing hash on either
                // side counts as a mismatch and takes the failure path.
                if (fileHash != null && md5 != null &&
                    fileHash.lowercase(Locale.getDefault()) == md5.lowercase(Locale.getDefault())
                ) {
                    // An install request carrying the saved path is published on the default
                    // EventBus.
                    EventBus.getDefault().post(InstallApkEvent().apply {
                        apkFile = savedPath
                    })
                    val context = TopGoApplication.instance
                    val message = context.getString(R.string.upgrade_download_success)
                    Logger.debug("UpgradeVersionService")
                    // The progress notification is cancelled first, then the success message is
                    // posted under the same id.
                    val notifId = service.notificationId
                    NotificationManagerCompat.from(TopGoApplication.instance).cancel(notifId)
                    NotificationHelper.notify(notifId, NotificationContent(message, 1))
                    message?.let { ToastUtils.showToast(0, it) }
                    Logger.debug("UpgradeVersionService")
                } else {
                    val msg = TopGoApplication.instance.getString(R.string.upgrade_fail)
                    service.onDownloadFailed(msg)
                    Logger.error("UpgradeVersionService", "failed to download file, md5 is not correct", null)
                }
            }
            // Kind 17 is a failed upgrade download: the argument is appended to the log line and
            // the service is told it failed.
            17 -> {
                val handler = target as UpgradeDownloadHandler
                Logger.error("UpgradeVersionService", "failed to download file" + argument, null)
                val msg = TopGoApplication.instance.getString(R.string.upgrade_fail)
                (handler.service as UpgradeVersionService).onDownloadFailed(msg)
            }
            // As with kinds 4 and 5, argument is the VPN info and target is the service.
            19 -> WgaVpnService.applyVpnInfo(argument as VpnInfoBean, target as WgaVpnService)
            else -> {
                // Handles a Wi-Fi connection error. It first re-checks whether the device is in
                // fact on currentSsid: if so, the listener gets onConnected; if not, it gets
                // onConnectFailed with the argument as the error.
                val helper = target as WifiConnectHelper
                val alreadyConnected = PermissionUtils.isAlreadyConnected(
                    helper.wifiManager, helper.connectivityManager,
                    helper.currentSsid
                )
                LayoutInflaterUtil.logWithTag(
                    StringBuilder("onConnectError double check  alreadyConnected = ")
                        .append(alreadyConnected)
                        .append(" ssid = "),
                    helper.currentSsid,
                    "WifiUtils"
                )
                if (alreadyConnected) {
                    helper.connectListener?.onConnected()
                } else {
                    helper.connectListener?.onConnectFailed(argument as WifiPeapConnErr)
                }
                // Cleanup runs after either outcome. removeCallbacksAndMessages(null) drops every
                // pending message and runnable on mainHandler.
                WifiConnectHelper.unregisterReceiverSafely(helper.activity, helper.connectionReceiver)
                helper.mainHandler.removeCallbacksAndMessages(null)
            }
        }
    }
}
