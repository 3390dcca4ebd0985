/*
 * Explains passkeys and offers to register one on this device now or to go back to the list.
 * Registration runs through the activity-shared viewmodel's register. On success it clears the
 * loading state, shows a toast and pops back to the list, which fetches again.
 */
package com.bytedance.topgo.passkey.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.passkey.viewmodel.PasskeyViewmodel
import com.sanqihuyu.corplink.R
import unnamed.ActivityViewModelFactory
import unnamed.ViewModelFactoryProducer
import unnamed.PasskeyTipsClickListener
import unnamed.ToastUtils

/**
 * What a passkey is, and its registration on this device now (PasskeyTipsClickListener 0) or
 * later (any other kind: back to the list).
 */
class PasskeyRegisterTips2Fragment : Fragment() {
    val viewModel: PasskeyViewmodel by activityViewModels { ViewModelFactoryProducer(this, 23)() as ViewModelProvider.Factory }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_passkey_register_tips, container, false)
        view.findViewById<View>(R.id.btn_passkey_register)!!.setOnClickListener(PasskeyTipsClickListener(this, 0))
        view.findViewById<View>(R.id.btn_passkey_later)!!.setOnClickListener(PasskeyTipsClickListener(this, 1))
        return view
    }

    companion object {
        @JvmStatic
        fun lazyInit(owner: PasskeyRegisterTips2Fragment): ActivityViewModelFactory = ActivityViewModelFactory(owner.requireActivity() as AppCompatActivity)

        /** Registers a passkey of the signed-in user on this device; once added, back to the list. */
        @JvmStatic
        fun onPrimaryClick(fragment: PasskeyRegisterTips2Fragment, view: View?) {
            // Shown before the request starts; on failure the viewmodel's fail clears it, so only
            // the success path below clears it.
            fragment.viewModel.loadingState.value = true
            fragment.viewModel.register(fragment.requireActivity()) { added ->
                if (added) {
                    fragment.viewModel.loadingState.value = false
                    ToastUtils.showToast(R.string.passkey_added)
                    // The registration runs in the viewmodel's scope and can finish after the user
                    // has left this screen; in that case the pop is skipped.
                    if (fragment.isAdded) fragment.findNavController().popBackStack()
                }
            }
        }

        @JvmStatic
        fun onSecondaryClick(fragment: PasskeyRegisterTips2Fragment, view: View?) {
            // Goes back to the list without making any request.
            fragment.findNavController().popBackStack()
        }
    }
}
