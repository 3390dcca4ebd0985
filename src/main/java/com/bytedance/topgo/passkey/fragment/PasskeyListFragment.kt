/*
 * Lists the signed-in user's passkeys from the activity-scoped PasskeyViewmodel's passkeyList and
 * fetches them again each time the view is made and after each delete. A row's rename opens
 * PasskeyRenameFragment with the passkey's id and name, and its delete asks for confirmation
 * before calling deleteCredential. The add button opens the registration tips screen. The
 * viewmodel is shared with the other passkey screens of the activity, so loadingState and the list
 * are one instance across them.
 */
package com.bytedance.topgo.passkey.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.passkey.bean.PasskeyItemBean
import com.bytedance.topgo.passkey.viewmodel.PasskeyViewmodel
import com.bytedance.topgo.view.DialogUtils
import com.sanqihuyu.corplink.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import unnamed.ActivityViewModelFactory
import unnamed.ViewModelFactoryProducer
import unnamed.ToastUtils

/** The user's passkeys, each with rename and delete, and the way to add one (PasskeyRegisterTips2Fragment). */
class PasskeyListFragment : Fragment() {
    /**
     * Scoped to the activity, so this, the rename screen and the register screen share one
     * viewmodel and its loadingState.
     */
    val viewModel: PasskeyViewmodel by activityViewModels { ViewModelFactoryProducer(this, 22)() as ViewModelProvider.Factory }
    private val adapter = PasskeyAdapter()
    /**
     * Set in onCreateView and read by the list observer, which only starts in onViewCreated, after
     * the set.
     */
    private lateinit var emptyView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_passkey_list, container, false)
        emptyView = view.findViewById(R.id.tv_passkey_empty)!!
        val list = view.findViewById<RecyclerView>(R.id.rv_passkey_list)!!
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        view.findViewById<View>(R.id.btn_passkey_add)!!.setOnClickListener { findNavController().navigate(R.id.passkeyRegisterTipsFragment) }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tied to the view's lifecycle, so a recreated view gets the last list at once and no
        // update reaches a destroyed view.
        viewModel.passkeyList.observe(viewLifecycleOwner) { items ->
            adapter.items = items.orEmpty()
            // The whole list is replaced, so every row is bound again.
            adapter.notifyDataSetChanged()
            // A null list from the server has become empty above, so the empty view shows in that
            // case too.
            emptyView.isVisible = adapter.items.isEmpty()
        }
        // Runs on every view creation, including the return from rename or registration, so a new
        // name or passkey shows up.
        viewModel.getCredentialList()
    }

    private fun rename(item: PasskeyItemBean) {
        findNavController().navigate(R.id.passkeyRenameFragment, bundleOf(PasskeyRenameFragment.ARG_ID to item.id, PasskeyRenameFragment.ARG_NAME to item.name))
    }

    private fun delete(item: PasskeyItemBean) {
        DialogUtils.showAlert(requireActivity(), getString(R.string.passkey_delete_message, item.name), View.TEXT_ALIGNMENT_CENTER,
            getString(R.string.passkey_delete_title), getString(R.string.passkey_delete), getString(R.string.passkey_cancel), true, true, { _, _ ->
                viewModel.loadingState.value = true
                // On failure the viewmodel's fail clears loadingState and this block never runs;
                // on success the list is fetched again so the deleted row disappears.
                viewModel.deleteCredential(item.id) {
                    viewModel.loadingState.value = false
                    ToastUtils.showToast(R.string.passkey_deleted)
                    viewModel.getCredentialList()
                }
            }, null)
    }

    private inner class PasskeyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<PasskeyItemBean> = emptyList()
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_passkey, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val row = holder.itemView
            row.findViewById<TextView>(R.id.tv_passkey_name)!!.text = item.name
            row.findViewById<TextView>(R.id.tv_passkey_time)!!.text =
                getString(R.string.passkey_created_at, dateFormat.format(Date(item.createdAt * 1000)))
            // Listeners are set on every bind, so a recycled row acts on the item it now shows.
            row.findViewById<View>(R.id.tv_passkey_rename)!!.setOnClickListener { rename(item) }
            row.findViewById<View>(R.id.tv_passkey_delete)!!.setOnClickListener { delete(item) }
        }

        override fun getItemCount(): Int = items.size
    }

    companion object {
        /**
         * The cast throws if the host activity is not an AppCompatActivity.
         */
        @JvmStatic
        fun lazyInit(owner: PasskeyListFragment): ActivityViewModelFactory = ActivityViewModelFactory(owner.requireActivity() as AppCompatActivity)
    }
}
