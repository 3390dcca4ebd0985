/*
 * Edits a passkey's name, which starts filled from the arguments, and saves it through the shared
 * viewmodel's updateCredential. Once the server accepts it, the screen pops back to the list,
 * which fetches the names again.
 */
package com.bytedance.topgo.passkey.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.passkey.viewmodel.PasskeyViewmodel
import com.bytedance.topgo.view.LoadingButton
import com.sanqihuyu.corplink.R
import unnamed.ActivityViewModelFactory
import unnamed.ViewModelFactoryProducer
import unnamed.ToastUtils

/** A new name for the passkey given in the arguments (ARG_ID, ARG_NAME); saved, it goes back to the list. */
class PasskeyRenameFragment : Fragment() {
    val viewModel: PasskeyViewmodel by activityViewModels { ViewModelFactoryProducer(this, 24)() as ViewModelProvider.Factory }
    lateinit var nameInput: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_passkey_rename, container, false)
        nameInput = view.findViewById(R.id.et_passkey_name)!!
        // Runs only on first creation; after a restore, the EditText keeps what the user had
        // typed.
        if (savedInstanceState == null) {
            nameInput.setText(arguments?.getString(ARG_NAME))
        }
        view.findViewById<LoadingButton>(R.id.btn_passkey_save)!!.setOnButtonClicked { save() }
        return view
    }

    private fun save() {
        // Surrounding spaces are dropped, so a name of only spaces counts as empty and is never
        // sent.
        val name = nameInput.text.toString().trim()
        if (name.isEmpty()) {
            ToastUtils.showToast(R.string.passkey_name_empty)
            return
        }
        // Cleared below on success, or by the viewmodel's fail otherwise; on failure the screen
        // stays open with the typed name.
        viewModel.loadingState.value = true
        // requireArguments throws if the fragment has no arguments; a bundle without ARG_ID gives
        // 0.
        viewModel.updateCredential(requireArguments().getInt(ARG_ID), name) {
            viewModel.loadingState.value = false
            findNavController().popBackStack()
        }
    }

    companion object {
        const val ARG_ID = "passkey_id"
        const val ARG_NAME = "passkey_name"

        @JvmStatic
        fun lazyInit(owner: PasskeyRenameFragment): ActivityViewModelFactory = ActivityViewModelFactory(owner.requireActivity() as AppCompatActivity)
    }
}
