package com.bytedance.topgo.passkey.fragment

import androidx.appcompat.app.AppCompatActivity
import com.bytedance.topgo.fragment.PlaceholderFragment
import com.sanqihuyu.corplink.R
import unnamed.ActivityPresenter

/** The view-model factory of a passkey screen: over the activity that holds it. */
private fun presenterOf(owner: PlaceholderFragment) = ActivityPresenter(owner.requireActivity() as AppCompatActivity)

class PasskeyListFragment : PlaceholderFragment(R.string.passkey_list_title) {
    companion object {
        @JvmStatic
        fun lazyInit(owner: PasskeyListFragment): ActivityPresenter = presenterOf(owner)
    }
}

class PasskeyRegisterTips2Fragment : PlaceholderFragment(R.string.passkey_register_title) {
    companion object {
        @JvmStatic
        fun lazyInit(owner: PasskeyRegisterTips2Fragment): ActivityPresenter = presenterOf(owner)
    }
}

class PasskeyRenameFragment : PlaceholderFragment(R.string.passkey_rename_title) {
    companion object {
        @JvmStatic
        fun lazyInit(owner: PasskeyRenameFragment): ActivityPresenter = presenterOf(owner)
    }
}
