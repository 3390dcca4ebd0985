/*
 * Handles clicks on the VPN settings screen for the control chosen by kind. Kind 0 compares the
 * screen's mode, node and cloud export choices with the stored ones, persists any that differ, and
 * reconnects through MainActivity only if something changed; otherwise it just navigates back.
 * Kinds 1 and the default set full or split mode on the fragment only. Kind 2 goes back, kind 3
 * reloads server locations, and kind 4 opens the diagnose screen.
 */
package unnamed

import android.content.Intent
import android.view.View
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.DiagnoseEntryActivity
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.base.vpn.VpnUtils
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.fragment.VpnSettingFragment
import com.tencent.mmkv.MMKV

// Click handler of the VPN settings screen, selected by [kind].
class VpnSettingClickListener(
    val fragment: VpnSettingFragment,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                var flag = false
                val currentMode = fragment.homeViewModel.getCurrentVpnMode()
                val full = VpnInfoBean.VpnMode.FULL
                val fullModeValue = full.getMode()
                // flag is true when the stored mode is FULL. modeChanged compares it with the
                // fragment's fullMode; for example, stored FULL with fullMode false gives true,
                // and SPLIT is saved.
                flag = currentMode == fullModeValue
                val fullNow = fragment.fullMode
                val modeChanged = fullNow != flag
                if (modeChanged) {
                    if (fullNow) {
                        fragment.getActivity()
                        VpnPreferences.saveMode(VpnInfoBean.VpnMode.FULL)
                    } else {
                        fragment.getActivity()
                        VpnPreferences.saveMode(VpnInfoBean.VpnMode.SPLIT)
                    }
                }
                val nodeAdapter = if (fragment.fullMode) fragment.fullNodeAdapter else fragment.splitNodeAdapter
                // The node comes from the adapter of the selected mode. A null adapter or node
                // falls back to "Auto" before it is compared with the stored node.
                val currentNode = nodeAdapter?.currentNode ?: "Auto"
                val nodeSelectedIsSame = fragment.homeViewModel.getCurrentVpnNode() == currentNode
                if (!nodeSelectedIsSame) {
                    fragment.getActivity()
                    VpnPreferences.saveNode(currentNode)
                }
                val mode = if (fragment.fullMode) VpnInfoBean.VpnMode.FULL else VpnInfoBean.VpnMode.SPLIT
                // Only a cloud location for the chosen mode checks the export. A missing export or
                // a null id counts as 0, and a differing id is written to MMKV "vpn_selected"
                // under "vpn_export_id".
                val fitVpnLocation = VpnUtils.getFitVpnLocation(TopGoApplication.appContext, mode)
                var exportChanged = false
                val isCloud = fitVpnLocation.isCloudNode
                if (isCloud) {
                    val targetExportId = VpnPreferences.getExportId()
                    val selExport = fragment.selectedExport
                    val selId = if (selExport != null) {
                        val id = selExport.id
                        id ?: 0
                    } else {
                        0
                    }
                    val exportNotSame = targetExportId != selId
                    if (exportNotSame) {
                        val exp = fragment.selectedExport
                        val exportId = if (exp != null) {
                            val id = exp.id
                            id ?: 0
                        } else 0
                        MMKV.mmkvWithID("vpn_selected").encode("vpn_export_id", exportId)
                    }
                    exportChanged = exportNotSame
                }
                // With no change in mode, node or export, the screen is just popped. Otherwise a
                // progress dialog is shown and MainActivity is asked to change the node; the cast
                // throws if the host activity is anything else.
                if (!modeChanged) {
                    if (nodeSelectedIsSame) {
                        if (!exportChanged) {
                            fragment.findNavController().popBackStack()
                            return
                        }
                    }
                }
                fragment.showProgressDialog()
                val activity = fragment.getActivity()
                (activity as MainActivity).changeVpnNode(VpnNodeChangeCallback(fragment, 3))
            }
            1 -> {
                // Only the in-memory mode and the buttons change; nothing is saved until kind 0
                // runs.
                fragment.fullMode = true
                fragment.updateModeButtons(true)
            }
            2 -> {
                fragment.findNavController().popBackStack()
            }
            3 -> {
                fragment.showProgressDialog()
                // The progress dialog is shown before the location request, which reports back
                // through ServerLocationsCallback(fragment, 2).
                val callback = ServerLocationsCallback(fragment, 2)
                fragment.vpnLocationViewModel.getServerLocations(callback = callback)
            }
            4 -> {
                val intent = Intent(fragment.getActivity(), DiagnoseEntryActivity::class.java)
                // If the fragment has no activity, the diagnose screen is not started.
                val activity = fragment.getActivity()
                if (activity != null) {
                    activity.startActivity(intent)
                }
            }
            else -> {
                // Mirrors kind 1 for split mode, again without saving anything.
                fragment.fullMode = false
                fragment.updateModeButtons(false)
            }
        }
    }
}
