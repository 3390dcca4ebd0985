package com.bytedance.topgo.activity

import android.os.Bundle
import android.widget.EditText
import androidx.activity.viewModels
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.protobuf.KnockBean
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.viewmodel.SpaViewModel
import com.sanqihuyu.corplink.R
import unnamed.ActivityViewModelFactory
import unnamed.SpaDetectHelper

/**
 * The SPA auth code: opened by the main screen (from_page=page_main) when the server asks for SPA
 * and no code is stored. A code the server accepts is stored (key_spa_auth_code), and then goes
 * with every request as the knock-token header; a refused one is not.
 */
class SpaKnockActivity : BaseActivity() {
    private val viewModel: SpaViewModel by viewModels { ActivityViewModelFactory(this) }
    private lateinit var codeView: EditText
    private lateinit var confirmButton: LoadingButton
    private var code = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spa_knock)
        codeView = findViewById(R.id.et_spa_code)!!
        confirmButton = findViewById(R.id.btn_spa_confirm)!!
        confirmButton.setOnButtonClicked { submit() }
        viewModel.authKnockResp.observe(this) { onAuthResult(it) }
    }

    private fun submit() {
        code = codeView.text.toString().trim()
        if (code.isEmpty()) {
            showToast(getString(R.string.spa_knock_code_empty))
            return
        }
        confirmButton.startLoading()
        viewModel.tryAuthSpa(code)
    }

    private fun onAuthResult(response: KnockBean.response?) {
        confirmButton.stopLoading()
        if (response != null && response.code == 0) {
            SpaDetectHelper.spaKv.value.setAuthCode(code)
            finish()
        } else {
            showToast(getString(R.string.spa_knock_failed))
        }
    }
}
