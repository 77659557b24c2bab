/*
 * Base activity that inflates a ViewBinding picked by the subclass's generic argument, sets its
 * root as content, then calls initView and initData in that order. LocaleHelper supplies the
 * locale twice: once when the base context is attached and again when an override configuration is
 * applied. On configuration changes the window is stretched to screen width and pinned to the
 * bottom.
 */
package com.torveren.uniscooter.base

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.blankj.utilcode.util.ScreenUtils
import com.mallotec.reb.localeplugin.utils.LocaleHelper
import java.lang.reflect.ParameterizedType

abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {
    /**
     * Lazy, so inflation happens on the first read of binding, which onCreate triggers through
     * setContentView.
     */
    private val bindingDelegate = lazy { doBinding() }
    protected val binding: VB
        get() = bindingDelegate.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initView(binding.root, savedInstanceState)
        initData()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val params = window.attributes
        params.width = ScreenUtils.getScreenWidth() // 注意这里用宽
        window.attributes = params
        window.setGravity(Gravity.BOTTOM)
        LocaleHelper.getInstance().onConfigurationChanged(this)
    }

    override fun attachBaseContext(newBase: Context?) {
        // A null base context is passed to super unchanged, without going through LocaleHelper.
        super.attachBaseContext(newBase?.let {
            LocaleHelper.getInstance().updateContext(it)
        })
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // The locale is set before super so the applied override configuration already carries it.
        overrideConfiguration?.setLocale(LocaleHelper.getInstance().getSetLocale())
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    protected open fun initView(view: View, savedInstanceState: Bundle?) {}
    protected open fun initData() {}

    // Inflates the ViewBinding class given as the first generic type argument
    private fun doBinding(): VB {
        @Suppress("UNCHECKED_CAST")
        val vbClass =
            (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VB>
        // This lookup needs the direct superclass to be BaseActivity with a concrete binding type,
        // then calls the static inflate(LayoutInflater) with a null receiver.
        val inflateMethod = vbClass.getDeclaredMethod("inflate", LayoutInflater::class.java)
        return inflateMethod.invoke(null, layoutInflater) as VB
    }
}
