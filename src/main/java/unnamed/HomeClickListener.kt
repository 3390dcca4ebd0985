/*
 * Handles taps on the home screen, with the action chosen by the actionType fixed at construction.
 * Codes 0 and 4 open the scanner with different from_page extras. Code 1 either navigates to VPN
 * settings or builds and shows a VPN mode dialog by hand. Codes 2 to 5 first dismiss the
 * fragment's pendingTask. Code 6 opens the drawer, and any other value starts the guest Wi-Fi
 * request. Every piece of state it reads or changes lives on the HomeFragment, its view model or
 * its binding.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.activity.OTPMigrationActivity
import com.bytedance.topgo.activity.ScannerNativeActivity
import com.bytedance.topgo.base.vpn.VpnLocationCacheManager
import com.bytedance.topgo.base.vpn.VpnUtils
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.fragment.HomeFragment
import com.sanqihuyu.corplink.R

class HomeClickListener(val fragment: HomeFragment, val actionType: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (actionType == 0) {
            fragment.startActivity(Intent(fragment.activity, ScannerNativeActivity::class.java).apply {
                putExtra("from_page", "")
            })
        } else if (actionType == 1) {
            Logger.trace(fragment.TAG)
            // When the auto-setting check is true, the tap only shows a toast; no navigation or
            // dialog follows.
            if (fragment.isVpnAutoSetting()) {
                ToastUtils.showToast(R.string.license_vpn_expired_tips)
            } else if (fragment.homeViewModel.vpnSplitOnly || (VpnLocationCacheManager.getVpnLocBeans(VpnInfoBean.VpnMode.SPLIT)?.size ?: 0) <= 1 || (VpnLocationCacheManager.getVpnLocBeans(VpnInfoBean.VpnMode.FULL)?.size ?: 0) <= 1) {
                fragment.findNavController().navigate(R.id.action_nav_home_to_nav_vpn_setting)
            } else {
                // runVpnMode drives the location pick and both option listeners, while
                // currentVpnMode only sets the selection shown when the dialog opens.
                val runVpnMode = VpnUtils.getFitVpnMode(fragment.activity)
                val currentVpnMode = fragment.homeViewModel.getCurrentVpnMode()
                // Every view below must exist in the inflated layout. The first null lookup stops
                // the chain, and missingViewId still holds that view's id.
                val newItemView = LayoutInflater.from(fragment.activity).inflate(R.layout.dialog_vpn_setting, null, false)
                // Holds the id of the view being looked up, for the error message
                var missingViewId = R.id.iv_arrow
                // iv_arrow is checked for presence only; unlike the other views, it is not passed
                // to the binding.
                if (ViewBindings.findChildViewById<ImageView>(newItemView, R.id.iv_arrow) != null) {
                    missingViewId = R.id.iv_full_selected
                    val fullSelected = ViewBindings.findChildViewById<ImageView>(newItemView, R.id.iv_full_selected)
                    if (fullSelected != null) {
                        missingViewId = R.id.iv_vpn_mode_full
                        val fullStatus = ViewBindings.findChildViewById<ImageView>(newItemView, R.id.iv_vpn_mode_full)
                        if (fullStatus != null) {
                            missingViewId = R.id.iv_split_selected
                            val splitSelected = ViewBindings.findChildViewById<ImageView>(newItemView, R.id.iv_split_selected)
                            if (splitSelected != null) {
                                missingViewId = R.id.iv_vpn_mode_split
                                val splitStatus = ViewBindings.findChildViewById<ImageView>(newItemView, R.id.iv_vpn_mode_split)
                                if (splitStatus != null) {
                                    missingViewId = R.id.iv_vpn_auto
                                    val vpnAuto = ViewBindings.findChildViewById<ImageView>(newItemView, R.id.iv_vpn_auto)
                                    if (vpnAuto != null) {
                                        missingViewId = R.id.iv_vpn_node
                                        val vpnNode = ViewBindings.findChildViewById<ImageView>(newItemView, R.id.iv_vpn_node)
                                        if (vpnNode != null) {
                                            missingViewId = R.id.layout_full
                                            val layoutFull = ViewBindings.findChildViewById<ConstraintLayout>(newItemView, R.id.layout_full)
                                            if (layoutFull != null) {
                                                missingViewId = R.id.layout_server
                                                val layoutServer = ViewBindings.findChildViewById<ConstraintLayout>(newItemView, R.id.layout_server)
                                                if (layoutServer != null) {
                                                    missingViewId = R.id.layout_split
                                                    val layoutSplit = ViewBindings.findChildViewById<ConstraintLayout>(newItemView, R.id.layout_split)
                                                    if (layoutSplit != null) {
                                                        missingViewId = R.id.tv_vpn_mode_full
                                                        val fullTitle = ViewBindings.findChildViewById<TextView>(newItemView, R.id.tv_vpn_mode_full)
                                                        if (fullTitle != null) {
                                                            missingViewId = R.id.tv_vpn_node_name
                                                            val nodeName = ViewBindings.findChildViewById<TextView>(newItemView, R.id.tv_vpn_node_name)
                                                            if (nodeName != null) {
                                                                missingViewId = R.id.tv_vpn_mode_split
                                                                val splitTitle = ViewBindings.findChildViewById<TextView>(newItemView, R.id.tv_vpn_mode_split)
                                                                if (splitTitle != null) {
                                                                    // The layout's root must be a LinearLayout for this
                                                                    // cast and for setView below.
                                                                    val rootLayout = newItemView as LinearLayout
                                                                    // Bundles the root and the twelve views found above,
                                                                    // so updateVpnModeView and updateVpnNodeView can
                                                                    // change them through one object.
                                                                    val binding = DialogVpnSettingBinding(rootLayout, fullSelected, fullStatus, splitSelected, splitStatus, vpnAuto, vpnNode, layoutFull, layoutServer, layoutSplit, fullTitle, nodeName, splitTitle)
                                                                    // builder is null when the fragment has no activity.
                                                                    // Then no dialog is shown, and the method still
                                                                    // returns without an error.
                                                                    val builder: AlertDialog.Builder? = fragment.activity?.let { AlertDialog.Builder(it, R.style.AlertDialog) }
                                                                    // One location is computed for runVpnMode and shared
                                                                    // by both option listeners and the node view.
                                                                    val fitLocbean = VpnUtils.getFitVpnLocation(fragment.activity, runVpnMode)
                                                                    if (builder != null) {
                                                                        builder.setView(rootLayout)
                                                                        // Runs before create and show, so the dialog opens
                                                                        // with the current mode already marked.
                                                                        fragment.updateVpnModeView(currentVpnMode, binding)
                                                                        val vpnSettingDialog = builder.create()
                                                                        vpnSettingDialog.setCanceledOnTouchOutside(true)
                                                                        vpnSettingDialog.show()
                                                                        // Window size is set after show(). Width is 80
                                                                        // percent of the screen and -2 is WRAP_CONTENT
                                                                        // height. Multiplying first keeps precision: 1079 px
                                                                        // gives 8632 / 10 = 863, where dividing first would
                                                                        // give 856.
                                                                        vpnSettingDialog.window!!.setLayout(ArrayUtils.getScreenWidth(TopGoApplication.appContext) * 8 / 10, -2)
                                                                        // Clears the default window background so only the
                                                                        // inflated layout is drawn.
                                                                        vpnSettingDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                                                                        vpnSettingDialog.setOnDismissListener(DialogDismissListener(fragment, 2))
                                                                        // The full and split rows get the same binding,
                                                                        // location and mode, and differ only in the last
                                                                        // argument: 0 for full and 1 for split.
                                                                        val fullClickListener = VpnOptionClickListener(fragment, binding, fitLocbean, runVpnMode, 0)
                                                                        layoutFull.setOnClickListener(fullClickListener)
                                                                        val splitClickListener = VpnOptionClickListener(fragment, binding, fitLocbean, runVpnMode, 1)
                                                                        layoutSplit.setOnClickListener(splitClickListener)
                                                                        // The server row's handler receives the dialog
                                                                        // itself along with the fragment.
                                                                        val serverClickListener = ClickDispatcher(13, vpnSettingDialog, fragment)
                                                                        layoutServer.setOnClickListener(serverClickListener)
                                                                        // Shows the same location that the option listeners
                                                                        // hold.
                                                                        fragment.updateVpnNodeView(fitLocbean, binding)
                                                                    }
                                                                    // Reached only when every lookup succeeded, whether
                                                                    // or not a builder existed, so the throw below runs
                                                                    // only for a missing view.
                                                                    return
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // getResourceName gives the full package:type/name form. For example, if
                // tv_vpn_node_name is absent, that name appears, because its id was stored just
                // before the lookup.
                val msg = "Missing required view with ID: ${newItemView.getResources().getResourceName(missingViewId)}"
                // Propagates out of onClick; nothing here catches it.
                throw NullPointerException(msg)
            }
        } else if (actionType == 2) {
            fragment.pendingTask?.dismiss()
            // The flag is set before refresh so that the refresh call sees it.
            fragment.mBinding.layoutOtp.autoMigrateForce = true
            fragment.mBinding.layoutOtp.refresh()
        } else if (actionType == 3) {
            fragment.pendingTask?.dismiss()
            // Both this branch and the next skip their launch when the fragment has no activity.
            val activity: Context? = fragment.activity
            if (activity != null) {
                activity.startActivity(Intent(activity, OTPMigrationActivity::class.java))
            }
        } else if (actionType == 4) {
            fragment.pendingTask?.dismiss()
            if (fragment.activity != null) {
                fragment.startActivity(Intent(fragment.activity, ScannerNativeActivity::class.java).apply {
                    putExtra("from_page", "add_otp")
                })
            }
        } else if (actionType == 5) {
            fragment.pendingTask?.dismiss()
        } else if (actionType == 6) {
            (fragment.activity as MainActivity).openDrawLayout()
        } else {
            // Every action code not matched above, including negatives, lands here. The speed flag
            // is set before the request starts.
            fragment.isSpeedAnimating = true
            fragment.getGuestWifiViewModel().applyGuestWifi(null, null, null, 2)
        }
    }
}
