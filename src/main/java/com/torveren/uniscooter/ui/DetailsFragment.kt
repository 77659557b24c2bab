/*
 * Shows the latest live readings as a list of labelled rows (battery, speed, voltage, current,
 * power, two temperatures, trip, odometer and app version). initView builds the RecyclerView
 * adapter, and initData starts coroutines that collect the view model's flows into the connection,
 * unit and monitor fields. Only monitor emissions trigger refreshData, which rebuilds the whole
 * list from those cached fields. A separate IO loop polls the cached connection flag and calls
 * stopGetAdvParams.
 */
package com.torveren.uniscooter.ui

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseBinderAdapter
import com.torveren.library.Core
import com.torveren.library.bean.BaseParams
import com.torveren.library.bean.Monitor
import com.torveren.library.ext.df
import com.torveren.uniscooter.R
import com.torveren.uniscooter.adapter.BinderNormal
import com.torveren.uniscooter.base.BaseFragment
import com.torveren.uniscooter.databinding.FragmentDetailsBinding
import com.torveren.uniscooter.model.ModelNormal
import com.torveren.uniscooter.model.MyViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DetailsFragment : BaseFragment<FragmentDetailsBinding>() {

    /** RecyclerView 的 adapter */
    private lateinit var adapter: BaseBinderAdapter

    /** 是否已连接 */
    private var isConnected = false

    /** 是否公制 */
    private var isMetric = false

    /** 基础参数 */
    var baseParams = BaseParams()

    /** 实时监测对象 */
    var monitor = Monitor()

    /** 初始化视图 */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        // 标题栏增加顶部 Margin
        BarUtils.addMarginTopEqualStatusBarHeight(binding.barLayout)
        // 新建 adapter
        adapter = BaseBinderAdapter()
        // 添加适配器
        adapter.addItemBinder(ModelNormal::class.java, BinderNormal(), BinderNormal.Differ())
        // 清除列表
        adapter.setList(arrayListOf())
        // 设置 adapter
        binding.rvDetails.adapter = adapter
        // toolbar 的导航按钮点击监听，返回上页
        binding.toolbar.setNavigationOnClickListener { navController.popBackStack() }
    }

    /** 初始化数据 */
    override fun initData() {
        // Every child coroutine below belongs to the view's lifecycle scope. Dispatch pauses while
        // the fragment is below RESUMED, and all children are cancelled when the view is
        // destroyed, so no emission reaches a released binding.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            // 处理连接状态流
            launch {
                // This collector only caches the flag. The polling loop below reads it, so it
                // never redraws anything itself.
                model.isConnected().collect { isConnected = it }
            }
            // 获取公制配置流
            launch {
                // The unit flag is cached but nothing is redrawn here. A unit change appears only
                // when the next monitor value calls refreshData.
                model.baseParams.collect { params ->
                    isMetric = params.metricInchSw
                    baseParams = params
                }
            }
            // 监测流
            launch {
                // Each emission replaces the cached monitor and rebuilds every row.
                model.monitor.collect {
                    // 设置监测对象
                    monitor = it
                    // 刷新 UI 显示
                    refreshData()
                }
            }
            // 线程任务
            launch(Dispatchers.IO) {
                // This loop runs until the scope is cancelled, and delay is its cancellation
                // point. Every 500 ms while connected and comStatus is anything but Monitor,
                // stopGetAdvParams is called again, so the call repeats on each tick rather than
                // once.
                while (true) {
                    // 判断连接状态
                    if (isConnected) {
                        // 已连接且当前不处于实时监测状态时，停止获取高级参数
                        if (model.comStatus != MyViewModel.ComStatus.Monitor) {
                            Core.instance.stopGetAdvParams()
                        }
                    }
                    delay(500)
                }
            }
        }
    }

    /** 刷新数据 */
    private fun refreshData() {
        // A fresh list is built on each call so that setDiffNewData can compare it against the
        // previous one through BinderNormal.Differ. The row order is fixed by the sequence of add
        // calls.
        val list = arrayListOf<ModelNormal>()
        var value = ""
        value += monitor.electricity.toString() + ctx.getString(R.string.percent) // 电量
        list.add(ModelNormal(nameRes = R.string.battery, value = value))
        // Speed, voltage, current and power go through df with the pattern "0.0". Battery,
        // temperatures and distances are shown with plain toString.
        value = df(monitor.speed, "0.0")
        // isMetric picks the unit string, and the distance and odometer rows below make the same
        // choice.
        value += if (isMetric) ctx.getString(R.string.mph) else ctx.getString(R.string.km_h) // 公制英制选择
        list.add(ModelNormal(nameRes = R.string.speed, value = value))
        value = df(monitor.voltage, "0.0")
        value += ctx.getString(R.string.v)
        list.add(ModelNormal(nameRes = R.string.voltage, value = value))
        value = df(monitor.current, "0.0")
        value += ctx.getString(R.string.a)
        list.add(ModelNormal(nameRes = R.string.current, value = value))
        value = df(monitor.power, "0.0")
        value += ctx.getString(R.string.w)
        list.add(ModelNormal(nameRes = R.string.power, value = value))
        value = monitor.escTemperature.toString()
        value += ctx.getString(R.string.degree)
        list.add(ModelNormal(nameRes = R.string.controller_temperature, value = value))
        value = monitor.motorTemperature.toString()
        value += ctx.getString(R.string.degree)
        list.add(ModelNormal(nameRes = R.string.motor_temperature, value = value))
        value = monitor.mileage.toString()
        value += if (isMetric) ctx.getString(R.string.miles) else ctx.getString(R.string.km) // 公制英制选择
        list.add(ModelNormal(nameRes = R.string.distance, value = value))
        value = monitor.totalMileage.toString()
        value += if (isMetric) ctx.getString(R.string.miles) else ctx.getString(R.string.km) // 公制英制选择
        list.add(ModelNormal(nameRes = R.string.odo, value = value))
        // The version is looked up on every refresh, so each monitor emission also queries
        // PackageManager.
        value = getAppVersion()
        list.add(ModelNormal(nameRes = R.string.app_version, value = value))
        // set list
        adapter.setDiffNewData(list.toMutableList())
    }

    /**
     * 获取 App 的版本号
     *
     * @return versionName
     */
    private fun getAppVersion(): String {
        try {
            val pm: PackageManager = ctx.packageManager
            // Flags 0 requests only the basic package info for this app's own package name.
            val packageInfo: PackageInfo = pm.getPackageInfo(ctx.packageName, 0)
            return packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // If the package is not found, the version row shows an empty string.
        return ""
    }

}
