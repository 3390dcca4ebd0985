package com.bytedance.topgo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.bytedance.topgo.bean.LabInfoBean
import com.bytedance.topgo.viewmodel.HomeViewModel
import com.sanqihuyu.corplink.R
import com.bytedance.topgo.activity.adapter.HomeAppSearchAdapter
import unnamed.ActivityPresenter
import unnamed.ContentBinding
import unnamed.HomeAppSearchBinding

/** The view of a screen whose content is not written yet: its title only. */
fun placeholderView(inflater: LayoutInflater, container: ViewGroup?, @StringRes titleId: Int): View {
    val view = inflater.inflate(R.layout.fragment_placeholder, container, false) as TextView
    view.setText(titleId)
    return view
}

open class PlaceholderFragment(@StringRes private val titleId: Int) : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        placeholderView(inflater, container, titleId)
}

class AccountPasswordChangeFragment : PlaceholderFragment(R.string.account_password_change_title) {
    /** The password form; its action button shows the loading state while the change is sent. */
    lateinit var pwdBinding: ContentBinding
}

class HomeAppListFragment : PlaceholderFragment(R.string.home_app_list_title)

class HomeAppSearchFragment : PlaceholderFragment(R.string.home_app_search_title) {
    /** Searched apps, most recent first; saved under the MD5 of historyKey. */
    var searchHistory: ArrayList<LabInfoBean>? = null
    val historyKey = "home_app_search_history"
    val viewModel: HomeViewModel by activityViewModels(factoryProducer = { ActivityPresenter(requireActivity() as AppCompatActivity) })
    @JvmField
    var adapter: HomeAppSearchAdapter? = null
    lateinit var mBinding: HomeAppSearchBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = HomeAppSearchBinding.inflate(inflater, container)
        return mBinding.root
    }
}

class LoginPassword4RadiusFragment : PlaceholderFragment(R.string.login_password_radius_title)

class LoginRadiusChallengeFragment : PlaceholderFragment(R.string.login_radius_challenge_title)
