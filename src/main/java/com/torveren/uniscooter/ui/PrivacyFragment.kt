/*
 * Shows a privacy policy page bundled in the app assets inside a WebView and picks the page from
 * the app's language setting, while the toolbar's navigation button pops the back stack.
 */
package com.torveren.uniscooter.ui

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.BarUtils
import com.torveren.uniscooter.R
import com.torveren.uniscooter.base.BaseFragment
import com.torveren.uniscooter.databinding.FragmentPrivacyBinding
import com.torveren.uniscooter.widget.LanguagesHelper

class PrivacyFragment : BaseFragment<FragmentPrivacyBinding>() {
    override fun initView(view: View, savedInstanceState: Bundle?) {
        BarUtils.addMarginTopEqualStatusBarHeight(binding.barLayout)

        binding.toolbar.setNavigationOnClickListener {
            navController.popBackStack()
        }
        // A wide viewport with overview mode scales the page to fit the screen width instead of
        // drawing it at a desktop width.
        binding.webView.settings.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
        }

        // A transparent WebView background lets the fragment's own layout show behind the page.
        binding.webView.setBackgroundColor(ctx.getColor(R.color.transparent))

        // Each code from 1 to 9 selects its own asset file; any other value, such as 0, loads
        // policy_en.html.
        when (LanguagesHelper.instance.getLocale()) {
            1 -> binding.webView.loadUrl("file:///android_asset/policy_cn.html")
            2 -> binding.webView.loadUrl("file:///android_asset/policy_de.html")
            3 -> binding.webView.loadUrl("file:///android_asset/policy_fr.html")
            4 -> binding.webView.loadUrl("file:///android_asset/policy_caFR.html")
            5 -> binding.webView.loadUrl("file:///android_asset/policy_ru.html")
            6 -> binding.webView.loadUrl("file:///android_asset/policy_ko.html")
            7 -> binding.webView.loadUrl("file:///android_asset/policy_it.html")
            8 -> binding.webView.loadUrl("file:///android_asset/policy_nl.html")
            9 -> binding.webView.loadUrl("file:///android_asset/policy_es.html")
            else -> binding.webView.loadUrl("file:///android_asset/policy_en.html")
        }
    }

    override fun initData() {

    }

}
