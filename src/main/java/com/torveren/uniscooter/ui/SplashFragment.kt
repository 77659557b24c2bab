package com.torveren.uniscooter.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.torveren.uniscooter.App
import com.torveren.uniscooter.R
import com.torveren.uniscooter.base.BaseFragment
import com.torveren.uniscooter.databinding.SplashBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashFragment : BaseFragment<SplashBinding>() {

    override fun initView(view: View, savedInstanceState: Bundle?) {
        LogUtils.d("needSplash: ${App.instance.needSplash}")

        if (App.instance.needSplash) {
            // The view's lifecycle scope cancels the delay if the view is destroyed first, so
            // navigate() is not reached.
            viewLifecycleOwner.lifecycleScope.launch {
                // The flag is cleared before the delay, so a later visit navigates at once.
                App.instance.needSplash = false
                delay(1000L)
                navigate()
            }
        } else {
            // navController is set in onResume, so a later activity must wait for it.
            viewLifecycleOwner.lifecycleScope.launchWhenResumed { navigate() }
        }
    }

    private fun navigate() {
        if (AppUtils.isAppForeground()) {
            navController.navigate(R.id.navHome)
        } else {
            // Defer navigation until the app returns to the foreground
            AppUtils.registerAppStatusChangedListener(listener)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A view made again navigates on its own, so a pending wait for the foreground is dropped.
        AppUtils.unregisterAppStatusChangedListener(listener)
    }

    private val listener = object : Utils.OnAppStatusChangedListener {
        override fun onForeground(activity: Activity?) {
            navController.navigate(R.id.navHome)
            // Unregistering after the first foreground event means navigation happens only once.
            AppUtils.unregisterAppStatusChangedListener(this)
        }

        override fun onBackground(activity: Activity?) {
        }

    }

}
