/*
 * Routes clicks from many screens through one listener, where the constructor's kind picks the
 * branch and the two captured arguments are cast to that branch's types. A kind paired with
 * arguments of the wrong types is only caught as a ClassCastException at click time. Most branches
 * forward to a view holder's or adapter's static onItemClick together with the clicked view. The
 * others act directly on the fragments, dialogs, shared Ref cells and callbacks they were given.
 * Each click runs its branch fully on the calling thread, and no state is kept between clicks.
 */
package unnamed

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.topgo.activity.AppListActivity
import com.bytedance.topgo.activity.ScannerNativeActivity
import com.bytedance.topgo.activity.WiredLanActivity
import com.bytedance.topgo.activity.adapter.AboutAdapter
import com.bytedance.topgo.activity.adapter.AccountLogAdapter
import com.bytedance.topgo.activity.adapter.CastBuildingAdapter
import com.bytedance.topgo.activity.adapter.CastRoomAdapter
import com.bytedance.topgo.activity.adapter.GuestWifiAccountAdapter
import com.bytedance.topgo.activity.adapter.HomeAppSearchAdapter
import com.bytedance.topgo.activity.adapter.HomeMenuAdapter
import com.bytedance.topgo.activity.adapter.LoginAuthAdapter
import com.bytedance.topgo.activity.adapter.OTPMigrationAdapter
import com.bytedance.topgo.activity.adapter.VpnExportAdapter
import com.bytedance.topgo.activity.adapter.VpnNodeAdapter
import com.bytedance.topgo.activity.adapter.WifiSsidBottomSheetAdapter
import com.bytedance.topgo.bean.ApplicationListBean
import com.bytedance.topgo.bean.BannerBean
import com.bytedance.topgo.bean.GuestWifiRecordBean
import com.bytedance.topgo.bean.LogListBean
import com.bytedance.topgo.bean.LoginSettingBean
import com.bytedance.topgo.bean.WifiSettingBean
import com.bytedance.topgo.fragment.EmployeeWifiPwdFragment
import com.bytedance.topgo.fragment.HomeFragment
import com.bytedance.topgo.fragment.LoginPasswordFragment
import com.bytedance.topgo.view.DialogUtils
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.widget.HomeBannerLayout
import com.sanqihuyu.corplink.R

import kotlin.jvm.internal.Ref

// Shared click listener; [kind] selects which handler runs with the two captured arguments.
class ClickDispatcher(
    val kind: Int,
    val firstArg: Any?,
    val secondArg: Any?
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // Argument order differs by branch: kinds 0, 6, 15, 16, 25 and 26 take the view holder
            // first and the adapter second, while kinds 2, 3 and 10 take the adapter first.
            0 -> AboutAdapter.AboutViewHolder.onItemClick(
                firstArg as AboutAdapter.AboutViewHolder,
                secondArg as AboutAdapter,
                view
            )

            // The log item bound at creation is passed unchanged, so the listener must be rebuilt
            // when a recycled row shows a different item.
            1 -> AccountLogAdapter.onItemClick(
                firstArg as AccountLogAdapter,
                secondArg as LogListBean.LogItem,
                view
            )

            2 -> CastBuildingAdapter.CastBuildingViewHolder.onItemClick(
                firstArg as CastBuildingAdapter,
                secondArg as CastBuildingAdapter.CastBuildingViewHolder,
                view
            )

            3 -> CastRoomAdapter.CastRoomViewHolder.onItemClick(
                firstArg as CastRoomAdapter,
                secondArg as CastRoomAdapter.CastRoomViewHolder,
                view
            )

            4 -> {
                val loadingButton = firstArg as LoadingButton
                // The loading state starts before the disconnect request. If connectHelper is
                // null, no disconnect is attempted and nothing in this branch clears the loading
                // state.
                loadingButton.startLoading()
                // The network is the page's SSID, read at click time.
                val employeeWifiPwdFragment = secondArg as EmployeeWifiPwdFragment
                (employeeWifiPwdFragment.connectHelper)
                    ?.doDisconnect(
                        employeeWifiPwdFragment.ssidName.orEmpty(),
                        employeeWifiPwdFragment.disconnectListener
                    )
            }

            5 -> {
                val employeeWifiPwdFragment = firstArg as EmployeeWifiPwdFragment
                // The tip text is formatted with the admin user name taken from the employee
                // setting captured when the listener was built.
                DialogUtils.show(
                    employeeWifiPwdFragment.activity,
                    employeeWifiPwdFragment.getString(
                        R.string.wifi_hide_password_tips,
                        (secondArg as WifiSettingBean.EmployeeSetting).adminUserName
                    ),
                    null,
                    null
                )
            }

            6 -> GuestWifiAccountAdapter.GuestAccountViewHolder.onItemClick(
                firstArg as GuestWifiAccountAdapter.GuestAccountViewHolder,
                secondArg as GuestWifiAccountAdapter,
                view
            )

            7 -> {
                val holder = firstArg as LayoutGuestAccountBinding
                // The adapter is read from the binding's RecyclerView at click time. If none is
                // set yet, the click does nothing.
                val adapter = (holder.recyclerView as RecyclerView).adapter
                if (adapter != null) {
                    val accountAdapter = adapter as GuestWifiAccountAdapter

                    val dialog = secondArg as GuestWifiDialog

                    // The token comes from the dialog's view model and the chosen item from the
                    // adapter, both read at the moment of the click.
                    dialog.getViewModel().authToken(dialog.getViewModel().token, accountAdapter.chosenItem)
                }
            }

            8 -> {
                // An ObjectRef lets the listener be created before the bottom sheet is assigned.
                // If element is still null, dismiss is skipped and the scanner is started anyway.
                val ref = firstArg as Ref.ObjectRef<*>
                val dialog = ref.element as BottomSheetDialog?
                dialog?.dismiss()
                val activity = secondArg as Activity
                activity.startActivity(Intent(activity, ScannerNativeActivity::class.java))
            }

            9 -> {
                val ref = firstArg as Ref.BooleanRef
                // The BooleanRef is shared state that flips on every click and is mirrored onto
                // isActivated. For example, false becomes true and the icon becomes activated.
                ref.element = !ref.element
                val checked = ref.element
                (secondArg as AppCompatImageView).isActivated = checked
            }

            10 -> HomeAppSearchAdapter.HomeAppSearchViewHolder.onItemClick(
                firstArg as HomeAppSearchAdapter,
                secondArg as HomeAppSearchAdapter.HomeAppSearchViewHolder,
                view
            )

            11 -> {
                val bannerLayout = firstArg as HomeBannerLayout
                // If no banner listener is set, the link is dropped.
                bannerLayout.bannerClickListener?.accept(((secondArg) as BannerBean).link)
            }

            12 -> {
                val homeFragment = firstArg as HomeFragment
                // The flag is toggled first so that the card refresh and the stored preference
                // both see the new value, stored as 1 for show-all and 0 otherwise.
                homeFragment.getGuestWifiViewModel().setGuestCardShowAll(
                    !homeFragment.getGuestWifiViewModel().isGuestCardShowAll()
                )
                homeFragment.updateGuestCardShowState(secondArg as GuestWifiRecordBean)
                homeFragment.guestCardPreferences.prefs.putInt(
                    "guest_card_show",
                    if (homeFragment.getGuestWifiViewModel().isGuestCardShowAll()) 1 else 0
                )
            }

            13 -> {
                val alertDialog = firstArg as AlertDialog
                // The dialog is cancelled before navigating so it does not stay over the
                // destination screen.
                alertDialog.cancel()
                val homeFragment = secondArg as HomeFragment
                homeFragment.findNavController()
                    .navigate(R.id.action_nav_home_to_nav_vpn_setting)
            }

            14 -> {
                val homeFragment = firstArg as HomeFragment
                val activity = homeFragment.activity
                // The activity is null when the fragment is detached, and then no screen is
                // opened.
                if (activity != null) {
                    val intent = Intent(activity, AppListActivity::class.java)
                    intent.putExtra("app_list", secondArg as ApplicationListBean)
                    activity.startActivity(intent)
                }
            }

            15 -> HomeMenuAdapter.HomeMenViewHolder.onItemClick(
                firstArg as HomeMenuAdapter.HomeMenViewHolder,
                secondArg as HomeMenuAdapter,
                view
            )

            16 -> LoginAuthAdapter.LoginAuthViewHolder.onItemClick(
                firstArg as LoginAuthAdapter.LoginAuthViewHolder,
                secondArg as LoginAuthAdapter,
                view
            )

            17 -> {
                val forgetPassword = firstArg as LoginSettingBean.ForgetPassword
                // The type string must match exactly. Any other value, or an empty hint or link
                // for "tips" or "link", makes the click do nothing; "reset" looks up the account
                // held by the view model.
                when (forgetPassword.type) {
                    "reset" -> (secondArg as LoginPasswordFragment).getViewModel()
                        .lookup(
                            (secondArg).getViewModel().account,
                            true
                        )

                    "tips" -> if (!TextUtils.isEmpty(forgetPassword.hint)) {
                        DialogUtils.show(
                            (secondArg as LoginPasswordFragment).activity,
                            forgetPassword.hint,
                            null,
                            null
                        )
                    }

                    "link" -> if (!TextUtils.isEmpty(forgetPassword.link)) {
                        val activity = (secondArg as LoginPasswordFragment).activity
                        if (activity != null) {
                            // The link opens in a Custom Tab through a default-built
                            // CustomTabsIntent.
                            CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(forgetPassword.link))
                        }
                    }
                }
            }

            18 -> {
                val order = (firstArg as AuthOrderHolder).order
                // Kinds 18 to 22 share one pattern: nothing is sent when the held value is null,
                // and a null callback on the second holder also drops the click.
                if (order != null) {
                    (secondArg as AuthOrderCallbackHolder).callback?.onAuthOrderSelected(order)
                }
            }

            19 -> {
                val order = (firstArg as ListenerOrderHolder).order
                if (order != null) {
                    (secondArg as ListenerHolder).listener?.handleResult(order)
                }
            }

            20 -> {
                val item = (firstArg as CountryHolder).item
                if (item != null) {
                    (secondArg as CountryCallbackHolder).consumer?.accept(item)
                }
            }

            21 -> {
                val value = (firstArg as StringHolder).value
                if (value != null) {
                    (secondArg as StringCallbackHolder).dispatcher?.onResult(value)
                }
            }

            22 -> {
                val item = (firstArg as CredentialHolder).item
                if (item != null) {
                    (secondArg as CredentialCallbackHolder).callback?.onCredentialSelected(item)
                }
            }

            // The same AlertDialog is handed to the callback, which decides whether to close it.
            23 -> (firstArg as Callback).onResult(secondArg as AlertDialog)

            24 -> {
                val listener = firstArg as DialogInterface.OnClickListener
                val dialog = secondArg as Dialog
                // -1 is DialogInterface.BUTTON_POSITIVE. The dismiss is guarded because the
                // listener may already have closed the dialog.
                listener.onClick(dialog, -1)
                if (dialog.isShowing) dialog.dismiss()
            }

            25 -> OTPMigrationAdapter.HomeOtpMigrationViewHolder.onItemClick(
                firstArg as OTPMigrationAdapter.HomeOtpMigrationViewHolder,
                secondArg as OTPMigrationAdapter,
                view
            )

            26 -> VpnExportAdapter.VpnExportViewHolder.onItemClick(
                firstArg as VpnExportAdapter.VpnExportViewHolder,
                secondArg as VpnExportAdapter,
                view
            )

            // Unlike the other adapter kinds, this one calls an instance method on the holder.
            27 -> (firstArg as VpnNodeAdapter.VpnNodeViewHolder).handleItemClick(view)

            28 -> {
                val adapter = firstArg as WifiSsidBottomSheetAdapter
                val ssid = secondArg as WifiSettingBean.EmployeeSetting.SSID
                adapter.onSsidClick(view, ssid)
            }

            else -> {
                // Every kind outside 0 to 28 ends up here, so an unknown kind fails on these casts
                // rather than being ignored.
                val activity = firstArg as WiredLanActivity
                val employeeSetting = secondArg as WifiSettingBean.EmployeeSetting
                WiredLanActivity.onWiredLanClick(activity, employeeSetting, view)
            }
        }
    }
}
