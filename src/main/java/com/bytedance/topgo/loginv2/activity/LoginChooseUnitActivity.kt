package com.bytedance.topgo.loginv2.activity

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.isVisible
import com.bytedance.topgo.bean.UnitDetailBean
import com.bytedance.topgo.bean.UnitGroupBean
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.view.LoadingButton
import com.sanqihuyu.corplink.R
import unnamed.PerformSubmitUnitRef
import unnamed.PreferenceStore
import unnamed.UnitSelectClickListener
import unnamed.UnitSpinnerAdapter

/**
 * The organisation unit of account's sign-in (next step "CompleteUserInfo"): the server's units to
 * pick from, or a unit code to type (UnitSelectClickListener). Once the server took the unit, the
 * sign-in ends as the other steps end it (the user's info, the agreements consented to, the user
 * and OTP saved); then the unit is kept and the main screen opens (PerformSubmitUnitRef).
 */
class LoginChooseUnitActivity : LoginV2BaseActivity() {
    class Binding(root: View) {
        val backView: TextView = root.findViewById(R.id.tv_unit_back)
        val descView: TextView = root.findViewById(R.id.tv_unit_desc)
        val spinnerUnit: Spinner = root.findViewById(R.id.spinner_unit)
        val editUnitCode: EditText = root.findViewById(R.id.et_unit_code)
        val submitButton: LoadingButton = root.findViewById(R.id.btn_unit_submit)
    }

    lateinit var binding: Binding
    var unitGroup: UnitGroupBean? = null
    var selectedUnit: UnitDetailBean? = null
    /** The unit the server took, kept once the sign-in ends. */
    private var submittedUnit: UnitDetailBean? = null
    private val adapter = UnitSpinnerAdapter()

    fun getViewModel(): LoginV2ViewModel = loginViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.activity_login_choose_unit, null)
        setContentView(root)
        binding = Binding(root)
        binding.spinnerUnit.adapter = adapter
        binding.spinnerUnit.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedUnit = adapter.unitDatas[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                selectedUnit = null
            }
        }
        binding.backView.setOnClickListener(UnitSelectClickListener(this, 0))
        binding.submitButton.setOnButtonClicked(UnitSelectClickListener(this, 1))
        PreferenceStore.get(4, "Global").putBoolean("need_select_unit", true)
        val viewModel = getViewModel()
        viewModel.mCurrentAccount = intent.getStringExtra(EXTRA_ACCOUNT)
        viewModel.unitGroup.observe(this) { showUnits(it) }
        viewModel.submitUnitResult.observe(this) {
            binding.submitButton.stopLoading()
            if (it != null) {
                submittedUnit = it
                showLoadingDialog()
                viewModel.getUserInfo()
            }
        }
        viewModel.userInfoData.observe(this) { performUserInfo(it) }
        if (savedInstanceState == null) {
            showLoadingDialog()
            viewModel.getUnitGroup()
        }
    }

    override fun finishSignIn() {
        PerformSubmitUnitRef(this).invoke(submittedUnit)
    }

    /** The units to pick from ("select", the default one first chosen) or the unit code field ("code"). */
    private fun showUnits(group: UnitGroupBean?) {
        hideLoadingDialog()
        unitGroup = group ?: return
        val select = UnitGroupBean.UNIT_SELECT_TYPE_SELECT == group.unitSelectType
        binding.spinnerUnit.isVisible = select
        binding.editUnitCode.isVisible = UnitGroupBean.UNIT_SELECT_TYPE_CODE == group.unitSelectType
        binding.descView.setText(if (select) R.string.login_v2_select_unit_desc else R.string.login_v2_input_unit_code_desc)
        adapter.unitDatas = group.unitDetailList.orEmpty()
        adapter.notifyDataSetChanged()
        val default = adapter.unitDatas.indexOfFirst { it.unitUnionId == group.defaultUnitDetail?.unitUnionId }
        if (group.useDefaultUnit == true && default >= 0) {
            binding.spinnerUnit.setSelection(default)
        }
    }
}
