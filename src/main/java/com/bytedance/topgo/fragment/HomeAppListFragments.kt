package com.bytedance.topgo.fragment

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.activity.adapter.HomeAppGroupAdapter
import com.bytedance.topgo.activity.adapter.HomeAppSearchAdapter
import com.bytedance.topgo.activity.adapter.HomeFeatAdapter
import com.bytedance.topgo.bean.AppGroupBean
import com.bytedance.topgo.bean.LabInfoBean
import com.bytedance.topgo.viewmodel.HomeViewModel
import com.google.gson.reflect.TypeToken
import com.sanqihuyu.corplink.R
import unnamed.ActivityViewModelFactory
import unnamed.ResponseCache
import unnamed.DnsResolver
import unnamed.HomeAppListAction
import unnamed.HomeAppSearchBinding
import unnamed.MultiCallbackDispatcher
import unnamed.Navigator
import unnamed.RecyclerListBinding
import unnamed.TouchInterceptListener
import unnamed.ViewActionHandler
import java.util.Locale

/** Opens an app's link in the app (Navigator); an app without a link opens nothing. */
fun openApp(view: View, app: LabInfoBean) {
    val link = app.link
    var context: Context? = view.context
    while (context is ContextWrapper && context !is Activity) context = context.baseContext
    if (!TextUtils.isEmpty(link) && context is Activity) {
        Navigator.navigateTo(context, link, app.name)
    }
}

/**
 * The app list (AppListActivity): the search entry, the app groups as tabs (first "All", the
 * apps of the home page's "show all") and the apps of the selected group.
 */
class HomeAppListFragment : Fragment() {
    val viewModel: HomeViewModel by activityViewModels(factoryProducer = { HomeAppListAction(this, 0).invoke() as ViewModelProvider.Factory })
    lateinit var appsBinding: RecyclerListBinding
    private val appsAdapter = HomeFeatAdapter(::openApp)
    private val groupAdapter = HomeAppGroupAdapter(appsAdapter)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home_app_list, container, false)
        view.findViewById<View>(R.id.tv_search_entry)!!.setOnClickListener { MultiCallbackDispatcher(this, 9).onResult(null) }
        val groups = view.findViewById<RecyclerView>(R.id.rv_app_groups)!!
        groups.layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.HORIZONTAL, false)
        groups.adapter = groupAdapter
        val box = view.findViewById<FrameLayout>(R.id.apps_container)!!
        appsBinding = RecyclerListBinding.inflate(inflater, box)
        appsBinding.recyclerView.layoutManager = GridLayoutManager(inflater.context, 4)
        appsBinding.recyclerView.adapter = appsAdapter
        // The apps list is nested in the page: the page may take a touch only while it is at its top.
        appsBinding.recyclerView.setOnTouchListener(TouchInterceptListener(appsBinding, 0))
        box.addView(appsBinding.recyclerView)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.getAppGroups().observe(viewLifecycleOwner) { showGroups() }
        viewModel.getAppList().observe(viewLifecycleOwner) { showGroups() }
        // The groups, then all apps.
        HomeAppListAction(this, 1).invoke()
    }

    private fun showGroups() {
        val all = AppGroupBean()
        all.name = getString(R.string.app_list_all)
        all.isHeader = true
        all.items = viewModel.getAppList().value?.applications
        groupAdapter.setGroups(listOf(all) + viewModel.getAppGroups().value.orEmpty())
    }
}

/**
 * The search of the app list: apps by part of their name (the server's search), the empty text,
 * and the last apps opened from the results (searchHistory, most recent first), kept across
 * screens under the MD5 of historyKey.
 */
class HomeAppSearchFragment : Fragment() {
    /** Searched apps, most recent first; saved under the MD5 of historyKey. */
    var searchHistory: ArrayList<LabInfoBean>? = null
    val historyKey = "home_app_search_history"
    val viewModel: HomeViewModel by activityViewModels(factoryProducer = { ActivityViewModelFactory(requireActivity() as AppCompatActivity) })
    @JvmField
    var adapter: HomeAppSearchAdapter? = null
    lateinit var mBinding: HomeAppSearchBinding
    private val historyAdapter = HomeAppSearchAdapter()

    /** The history as it is saved next (cacheSearchResult). */
    val pendingList: List<LabInfoBean>
        get() = ArrayList(searchHistory.orEmpty())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = HomeAppSearchBinding.inflate(inflater, container)
        historyAdapter.setOnClickAppListener(MultiCallbackDispatcher(this, 10))
        mBinding.defaultList.adapter = historyAdapter
        mBinding.searchInput.setOnEditorActionListener { _, actionId, event ->
            val enter = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                search(mBinding.searchInput.text.toString().trim())
                true
            } else {
                false
            }
        }
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val key = DnsResolver.getStringMd5(historyKey).lowercase(Locale.ROOT)
        @Suppress("UNCHECKED_CAST")
        searchHistory = ResponseCache.companion.getHolder().instance
            .getFromCache(key, object : TypeToken<ArrayList<LabInfoBean>>() {}.type) as ArrayList<LabInfoBean>?
        viewModel.getSearchResult().value = null
        val showResult = ViewActionHandler(this, 10)
        viewModel.getSearchResult().observe(viewLifecycleOwner) { showResult.invoke(it) }
        showHistory()
    }

    /** An empty name shows the history again. */
    fun search(name: String) {
        if (name.isEmpty()) {
            showHistory()
        } else {
            viewModel.searchApp(name)
        }
    }

    private fun showHistory() {
        historyAdapter.submitList(pendingList)
        mBinding.hintText.visibility = if (pendingList.isEmpty()) View.GONE else View.VISIBLE
        mBinding.defaultList.visibility = View.VISIBLE
        mBinding.resultList.visibility = View.GONE
        mBinding.resultText.visibility = View.GONE
        mBinding.emptyLayout.root.visibility = View.GONE
    }
}
