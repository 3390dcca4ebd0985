package com.bytedance.topgo.fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.activity.adapter.VpnExportAdapter
import com.bytedance.topgo.activity.adapter.VpnNodeAdapter
import com.bytedance.topgo.base.vpn.VpnLocationCacheManager
import com.bytedance.topgo.bean.VpnExportInfoBean
import com.bytedance.topgo.bean.VpnExportListInfoBean
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.viewmodel.HomeViewModel
import com.bytedance.topgo.viewmodel.VpnLocationViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sanqihuyu.corplink.R
import kotlin.jvm.internal.Ref
import unnamed.BaseFragment
import unnamed.ClickActionListener
import unnamed.ValueConsumer
import unnamed.VpnPreferences
import unnamed.VpnSettingCallback
import unnamed.VpnSettingClickListener

/**
 * The VPN settings page of the home navigation graph: the mode (full or split), the nodes of that
 * mode with their latency, the exit of a cloud node, and refresh, diagnose and confirm. Its clicks
 * are VpnSettingClickListener's kinds (0 confirm, 1 full, 2 back, 3 refresh, 4 diagnose, 5 split);
 * the results come back through VpnSettingCallback.
 */
class VpnSettingFragment : BaseFragment() {
    val logTag = "VpnSettingFragment"
    val homeViewModel: HomeViewModel by activityViewModels()
    val vpnLocationViewModel: VpnLocationViewModel by viewModels()

    /** The mode chosen on the page; stored only when the choice is confirmed. */
    var fullMode = false
    var selectedExport: VpnExportInfoBean? = null
    var splitNodeAdapter: VpnNodeAdapter? = null
    var fullNodeAdapter: VpnNodeAdapter? = null

    private var progressDialog: ProgressDialog? = null
    private var exportSheet: BottomSheetDialog? = null
    private lateinit var tvModeFull: TextView
    private lateinit var tvModeSplit: TextView
    private lateinit var rvNode: RecyclerView

    /** Set when the exit row was tapped: the exits that load next open the sheet. */
    private var showExportsOnLoad = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_vpn_setting, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvModeFull = view.findViewById(R.id.tv_mode_full)
        tvModeSplit = view.findViewById(R.id.tv_mode_split)
        rvNode = view.findViewById(R.id.rv_node)
        rvNode.layoutManager = LinearLayoutManager(context)
        view.findViewById<View>(R.id.tv_confirm).setOnClickListener(VpnSettingClickListener(this, 0))
        tvModeFull.setOnClickListener(VpnSettingClickListener(this, 1))
        view.findViewById<View>(R.id.iv_back).setOnClickListener(VpnSettingClickListener(this, 2))
        view.findViewById<View>(R.id.tv_refresh).setOnClickListener(VpnSettingClickListener(this, 3))
        view.findViewById<View>(R.id.tv_diagnose).setOnClickListener(VpnSettingClickListener(this, 4))
        tvModeSplit.setOnClickListener(VpnSettingClickListener(this, 5))

        fullMode = homeViewModel.getCurrentVpnMode() == VpnInfoBean.VpnMode.FULL.mode
        fullNodeAdapter = nodeAdapter(1)
        splitNodeAdapter = nodeAdapter(2)
        vpnLocationViewModel.vpnExports.observe(viewLifecycleOwner) { onExportsLoaded(it) }
        pickCloudNode(VpnLocationCacheManager.getVpnLocBeans())
        updateModeButtons(fullMode)
        requestVpnExports(false)
    }

    override fun onDestroyView() {
        hideProgressDialog()
        exportSheet?.dismiss()
        super.onDestroyView()
    }

    /** The node list of one mode; its exit row asks for the exits (VpnSettingCallback 1 or 2). */
    private fun nodeAdapter(exportCallbackType: Int): VpnNodeAdapter {
        val adapter = VpnNodeAdapter()
        adapter.currentNode = homeViewModel.getCurrentVpnNode() ?: "Auto"
        val callback = VpnSettingCallback(this, exportCallbackType)
        adapter.setOnSelectExportListener(ValueConsumer { callback.accept(it) })
        return adapter
    }

    /** Marks the chosen mode's button and shows that mode's node list. */
    fun updateModeButtons(full: Boolean) {
        tvModeFull.isSelected = full
        tvModeSplit.isSelected = !full
        rvNode.adapter = if (full) fullNodeAdapter else splitNodeAdapter
    }

    /**
     * Shows the locations in the node list of each mode that one of their dots supports, and keeps
     * the cloud node among them, whose exits the page offers.
     */
    fun pickCloudNode(locations: List<VpnLocationBean>) {
        showNodes(fullNodeAdapter, locations.filter { location -> location.vpnDotBeans?.any { it.supportFull() } == true })
        showNodes(splitNodeAdapter, locations.filter { location -> location.vpnDotBeans?.any { it.supportSplit() } == true })
        vpnLocationViewModel.setMCloudNodeBean(locations.firstOrNull { it.isCloudNode })
    }

    /** The rows are bound again after the list is in, since a latency test changes the same beans. */
    private fun showNodes(adapter: VpnNodeAdapter?, locations: List<VpnLocationBean>) {
        adapter?.submitList(locations) { adapter.notifyDataSetChanged() }
    }

    /**
     * Loads the exits of the cloud node from the node itself; with show, the sheet to choose one
     * opens once they are in. Nothing happens without a cloud node.
     */
    fun requestVpnExports(show: Boolean) {
        val dot = vpnLocationViewModel.getMCloudNodeBean()?.getCurrentDot() ?: return
        showExportsOnLoad = show
        if (show) {
            showProgressDialog()
        }
        // getVpnExports builds https://<ip>:<port>/vpn/export: the node answers on its API port.
        vpnLocationViewModel.getVpnExports(dot.getApiIp(), dot.apiPort) { hideProgressDialog() }
    }

    /** The stored exit becomes the page's choice unless one was chosen here already. */
    private fun onExportsLoaded(info: VpnExportListInfoBean?) {
        hideProgressDialog()
        val exports = info?.exports ?: emptyList()
        if (selectedExport == null) {
            val storedId = VpnPreferences.getExportId()
            selectedExport = exports.firstOrNull { it.id == storedId }
        }
        fullNodeAdapter?.updateVpnExport(selectedExport, true, exports.isNotEmpty())
        splitNodeAdapter?.updateVpnExport(selectedExport, true, exports.isNotEmpty())
        if (showExportsOnLoad && exports.isNotEmpty()) {
            showExportsOnLoad = false
            showExportSheet(exports)
        }
    }

    /** The exits to choose from; its confirm button applies the choice (ClickActionListener 3). */
    private fun showExportSheet(exports: List<VpnExportInfoBean>) {
        val context = activity ?: return
        val sheet = BottomSheetDialog(context)
        val view = layoutInflater.inflate(R.layout.dialog_vpn_export, null, false)
        val adapter = VpnExportAdapter(exports)
        adapter.currentExport = exports.firstOrNull { it.id == selectedExport?.id }
        val rvExport = view.findViewById<RecyclerView>(R.id.rv_export)
        rvExport.layoutManager = LinearLayoutManager(context)
        rvExport.adapter = adapter
        val sheetRef = Ref.ObjectRef<BottomSheetDialog?>()
        sheetRef.element = sheet
        view.findViewById<View>(R.id.tv_export_confirm).setOnClickListener(ClickActionListener(3, this, adapter, sheetRef))
        sheet.setContentView(view)
        exportSheet = sheet
        sheet.show()
    }

    fun showProgressDialog() {
        val context = activity ?: return
        val dialog = progressDialog ?: ProgressDialog(context).also { progressDialog = it }
        dialog.setCancelable(false)
        dialog.show()
    }

    fun hideProgressDialog() {
        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }
}
