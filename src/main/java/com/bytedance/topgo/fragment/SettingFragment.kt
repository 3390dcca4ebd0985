package com.bytedance.topgo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.sanqihuyu.corplink.R

/** The settings page of the home navigation graph; its content is not written yet. */
class SettingFragment : Fragment() {
    private var progressDialog: android.app.Dialog? = null

    fun hideProgressDialog() {
        progressDialog?.dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_placeholder, container, false) as TextView
        view.setText(R.string.home_drawer_menu_item_setting)
        return view
    }
}
