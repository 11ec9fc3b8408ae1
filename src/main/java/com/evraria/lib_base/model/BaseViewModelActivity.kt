/*
 * onCreate runs in a fixed order: binding, content view, model, title-bar search, and only then
 * initView. So a subclass's initView can use binding, model and setTitle freely. The rest are
 * small helpers over intents, toasts and a shared DialogX wait dialog.
 */
package com.evraria.lib_base.model

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.kongzue.dialogx.dialogs.WaitDialog

/**
 * Base of every screen: inflates the binding, creates the model, then calls initView(). The layout's
 * TitleBar, if it has one, shows the activity's title and sends its right button to onRightClick.
 */
abstract class BaseViewModelActivity<VB : ViewBinding, VM : BaseViewModel> : AppCompatActivity(),
    OnTitleBarListener {

    lateinit var binding: VB
    lateinit var model: VM
    private var titleBar: TitleBar? = null

    abstract fun createViewBinding(): VB

    abstract fun createViewModel(): VM

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = createViewBinding()
        setContentView(binding.root)
        // The factory ignores modelClass and always builds through createViewModel. Because the
        // model is stored under the BaseViewModel class key, a recreated activity gets the stored
        // model back and createViewModel is not called again.
        @Suppress("UNCHECKED_CAST")
        model = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = createViewModel() as T
        })[BaseViewModel::class.java] as VM
        titleBar = findTitleBar(binding.root)
        titleBar?.setOnTitleBarListener(this)
        initView()
    }

    /**
     * Depth-first in child order: the root itself if it is a TitleBar, otherwise the first one
     * found among its descendants, or null if there is none.
     */
    private fun findTitleBar(view: View): TitleBar? {
        if (view is TitleBar) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findTitleBar(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }

    /**
     * Before onCreate has found the bar, only the window title changes; afterwards the bar shows
     * the same title.
     */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        titleBar?.setTitle(title)
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    override fun onRightClick(titleBar: TitleBar) {}

    /** The intent's String extra under key, or "" when it has none. */
    fun getString(key: String): String = intent.getStringExtra(key) ?: ""

    fun startOrdinaryJump(clazz: Class<*>) {
        startActivity(Intent(this, clazz))
    }

    fun toastShort(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * WaitDialog.show is a static call on one shared dialog, so hideLoadingDialog closes it
     * whichever screen opened it.
     */
    fun showLoadingDialog(text: String = "加载中...") {
        WaitDialog.show(text)
    }

    fun hideLoadingDialog() {
        WaitDialog.dismiss()
    }
}
