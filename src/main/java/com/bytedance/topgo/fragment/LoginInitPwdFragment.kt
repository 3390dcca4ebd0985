package com.bytedance.topgo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import com.bytedance.topgo.bean.LoginAuthOrder
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.bytedance.topgo.loginv2.activity.LoginV2BaseActivity
import com.bytedance.topgo.loginv2.fragment.LoginV2BaseFragment
import com.bytedance.topgo.viewmodel.LoginViewModel
import com.sanqihuyu.corplink.R
import unnamed.ActivityViewModelFactory
import unnamed.LoginInitPwdBinding
import unnamed.LoginInitPwdCallback
import unnamed.LoginInitPwdClickListener

/**
 * The sign-in of an account that still has its initial password (next step "ChangeInitPassword"):
 * the user signs in with it (LoginInitPwdClickListener), and a user the server marks as using it
 * goes on to set a new one (LoginInitPwdCallback, LoginPasswordSetFragment). The other sign-in
 * methods are offered as options.
 */
class LoginInitPwdFragment : LoginV2BaseFragment() {
    @JvmField
    var binding: LoginInitPwdBinding? = null
    /** The first two other sign-in methods of the login settings, or null. */
    @JvmField
    var primaryOption: String? = null
    @JvmField
    var secondaryOption: String? = null
    private val loginViewModel: LoginViewModel by activityViewModels(factoryProducer = { ActivityViewModelFactory(requireActivity() as AppCompatActivity) })

    fun getViewModel(): LoginViewModel = loginViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = LoginInitPwdBinding(inflater.inflate(R.layout.fragment_login_init_pwd, container, false))
        this.binding = binding
        binding.title.text = getString(R.string.login_init_pwd_title, getViewModel().account ?: "")
        val others = getViewModel().loginSetting?.loginOrders.orEmpty().filter { it != "password" }
        primaryOption = others.getOrNull(0)
        secondaryOption = others.getOrNull(1)
        showOption(binding.primaryOptionView, primaryOption)
        showOption(binding.secondaryOptionView, secondaryOption)
        binding.backView.setOnClickListener(LoginInitPwdClickListener(this, 0))
        binding.loginButton.setOnButtonClicked(LoginInitPwdClickListener(this, 1))
        binding.helpView.setOnClickListener(LoginInitPwdClickListener(this, 2))
        binding.primaryOptionView.setOnClickListener(LoginInitPwdClickListener(this, 3))
        binding.secondaryOptionView.setOnClickListener(LoginInitPwdClickListener(this, 4))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = getViewModel()
        viewModel.loginResult.observeNew { LoginInitPwdCallback(this, 0).invoke(it) }
        viewModel.userInfo.observeNew { LoginInitPwdCallback(this, 1).invoke(it) }
        viewModel.tenantConfig.observeNew { LoginInitPwdCallback(this, 2).invoke(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun showOption(view: TextView, option: String?) {
        view.isVisible = option != null
        view.text = option?.let { getString(R.string.login_init_pwd_option, it) }
    }

    /** The signed-in user needs no new password: the sign-in ends. */
    fun handleUserInfo(info: UserInfo) {
        (activity as? LoginV2BaseActivity)?.performUserInfo(info)
    }

    /** Signs in with the other method instead. */
    fun onOptionSelected(option: String?) {
        val host = activity as? LoginV2Activity ?: return
        if (option != null) {
            host.loginWithOrder(LoginAuthOrder(option))
        }
    }
}
