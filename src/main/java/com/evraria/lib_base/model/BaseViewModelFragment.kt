/*
 * A fragment counterpart of the activity base: the view comes from a subclass-built binding, and
 * then the model is created and initView runs with the view. The model is a plain object, not
 * obtained through a ViewModelProvider.
 */
package com.evraria.lib_base.model

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.kongzue.dialogx.dialogs.WaitDialog

/**
 * Base of the tab fragments: inflates the binding, creates the model, then calls initView(view).
 */
abstract class BaseViewModelFragment<VB : ViewBinding, VM : BaseViewModel> : Fragment() {

    lateinit var binding: VB
    lateinit var model: VM

    abstract fun createViewBinding(): VB

    abstract fun createViewModel(): VM

    abstract fun initView(view: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // createViewBinding receives neither inflater nor container, so the subclass inflates on
        // its own.
        binding = createViewBinding()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new model each time the view is created, so it does not outlive the view across
        // recreation.
        model = createViewModel()
        initView(view)
    }

    fun hideLoadingDialog() {
        WaitDialog.dismiss()
    }
}
