/*
 * Shows a scooter's settings as a list of rows built from flags the fragment keeps, and sends the
 * user's changes back through Core. initView sets up a BaseBinderAdapter with three item binders
 * keyed by model class and gives it an empty list. initData then starts collectors on the view
 * model's flows, and each one writes into the fragment's fields and calls refreshData. refreshData
 * rebuilds the whole row list from those fields and passes it to setDiffNewData, so the fields are
 * the state shared between the collectors and the rows' click handlers. refreshData reads the
 * lateinit adapter, so it works only after initView has assigned it.
 */
package com.torveren.uniscooter.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseBinderAdapter
import com.mallotec.reb.localeplugin.utils.LocaleHelper
import com.torveren.library.Core
import com.torveren.library.ext.int_
import com.torveren.library.ext.stringArray
import com.torveren.uniscooter.App
import com.torveren.uniscooter.R
import com.torveren.uniscooter.adapter.BinderParamsNormal
import com.torveren.uniscooter.adapter.BinderParamsSw
import com.torveren.uniscooter.adapter.BinderParamsSwInfo
import com.torveren.uniscooter.base.BaseFragment
import com.torveren.uniscooter.databinding.FragmentSettingsBinding
import com.torveren.uniscooter.model.ModelParamsNormal
import com.torveren.uniscooter.model.ModelParamsSw
import com.torveren.uniscooter.model.ModelParamsSwDetails
import com.torveren.uniscooter.model.MyViewModel
import com.torveren.uniscooter.widget.DialogManager
import com.torveren.uniscooter.widget.DialogManager.Companion.after
import com.torveren.uniscooter.widget.LanguagesHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SettingsFragment : BaseFragment<FragmentSettingsBinding>() {

    /**
     * Assigned in initView; any refreshData call before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: BaseBinderAdapter
    /**
     * Mirrors model.isConnected(); it enables most rows, gates most click handlers and decides
     * whether the password row is added.
     */
    var isConnected = false
    var isLightOn = false
    var isAtLightOn = false
    var isCruiseOn = false
    var isBootKick = false
    var isMetric = false
    /**
     * Copied from baseParams.gearPosition; the riding mode row shows it and sends it plus one.
     */
    var nowGear = 0
    /**
     * Holds -1 until a language is picked in the dialog; the dialog's after block reads it once
     * the dialog closes.
     */
    var lastLang = -1
    /**
     * Only the monitor collector writes this, and it is read when a navigation row is clicked, not
     * when rows are built.
     */
    var isNotFast = true
    var isShowNFCView = false //显示NFC设置
    var isShowNFC = false
    var isNFCOn = false//NFC的开关状态
    /**
     * Set just before setNFCDelete, so the success dialog appears only for a deletion this screen
     * asked for.
     */
    var isSendClear = false//是否发送清除
    /**
     * Only the Y11A branch of the device type collector writes it, so for an L12E device the
     * cruise and atmosphere rows stay in the list.
     */
    var devTypeStr = ""

    override fun initView(view: View, savedInstanceState: Bundle?) {
        //标题栏占位
        BarUtils.addMarginTopEqualStatusBarHeight(binding.barLayout)
        adapter = BaseBinderAdapter()

        // The adapter picks a binder by the class of each list item, and setDiffNewData uses that
        // class's Differ to compare the old and new items.
        adapter.addItemBinder(
            ModelParamsSwDetails::class.java, BinderParamsSwInfo(),
            BinderParamsSwInfo.Differ()
        )
        adapter.addItemBinder(
            ModelParamsSw::class.java, BinderParamsSw(),
            BinderParamsSw.Differ()
        )
        adapter.addItemBinder(
            ModelParamsNormal::class.java, BinderParamsNormal(),
            BinderParamsNormal.Differ()
        )
        // Gives the first refreshData an empty list to diff against.
        adapter.setList(arrayListOf<Any>())

        binding.rvSettings.adapter = adapter

        // The toolbar's navigation button leaves the screen by popping the back stack.
        binding.toolbar.setNavigationOnClickListener {
            navController.popBackStack()
        }
    }

    override fun initData() {
        //监听链接状态 isConnect
        //订阅Monitor流
        //订阅BaseParam

        Core.instance.getDevType()
        // Every collector below is a child of this block, so all of them are cancelled together
        // when the view lifecycle ends.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            launch {
                // Every connection change rebuilds the rows, since isConnected is copied into each
                // row model when the list is built.
                model.isConnected().collect {
                    isConnected = it
                    refreshData()
                }
            }
            // Speed only updates isNotFast and triggers no refresh: a speed of 3 leaves it true,
            // and anything above 3 makes it false until a slower sample arrives.
            launch {
                //订阅实时数据
                model.monitor.collect {
                    //车速超过3就不能进入二级页面
                    isNotFast = !(it.speed > 3)

                }
            }
            launch {
                //订阅Base参数
                model.baseParams.collect {
                    // All fields are copied before the single refreshData below, so the rebuilt
                    // rows never mix old and new values from one emission.
                    nowGear = it.gearPosition
                    isCruiseOn = it.cruiseControlSw
                    isMetric = it.metricInchSw
                    // The unit is also stored on the App instance, which outlives this fragment.
                    App.instance.isMetricValue = isMetric

                    isLightOn = it.headLightSw
                    isAtLightOn = it.atmosphereLightSw

                    isBootKick = it.bootMode
                    refreshData()
                }
            }
            launch(Dispatchers.IO) {
                //已连接且不在监控状态时，每500ms停止获取高级参数
                while (true) {
                    // The loop has no exit condition; it ends only when the scope is cancelled,
                    // and delay is where that cancellation is noticed.
                    if (isConnected && model.comStatus != MyViewModel.ComStatus.Monitor) {
                        Core.instance.stopGetAdvParams()
                    }
                    delay(500)
                }
            }

            // These collectors run on the main dispatcher, also while not resumed, and stop with
            // the view like the others, so a view made again does not add to them.
            launch(Dispatchers.Main) {
                // Either device model turns the NFC rows on, rebuilds the list and then asks Core
                // for the NFC status. Other strings leave the flags unchanged, so the NFC rows
                // stay hidden unless an earlier emission matched.
                model.deviceTypeStr.collect {
                    //获取当前设备型号：
                    if (it.contains("ZYD012_L12E")) {
                        // Unlike the Y11A branch, this one leaves devTypeStr unchanged.
                        LogUtils.w("设备类型:"+it)
                        isShowNFCView = true
                        isShowNFC = true
                        refreshData()
                        Core.instance.getNFCStatus()
                    } else if (it.contains("ZYD012_Y11A")) {
                        LogUtils.w("设备类型 Y11A:"+it)
                        devTypeStr = it
                        isShowNFCView = true
                        isShowNFC = true
                        refreshData()
                        Core.instance.getNFCStatus()
                    }
                }
            }

            launch(Dispatchers.Main) {
                model.nfcUseStatus.collect {
                    //根据当前NFC的状态进行改变：
                    LogUtils.w("NFC状态：  2{$it}")
                    // Values other than 0 and 1 leave isNFCOn as it was, but the list is still
                    // rebuilt.
                    when (it) {
                        0 -> isNFCOn = false
                        1 -> isNFCOn = true
                    }
                    refreshData()
                }
            }

            launch(Dispatchers.Main) {     //显示NFC清除状态
                model.nfcDeleteChanged.collect {
                    // Any other value is ignored. The flag is cleared before the dialog is shown,
                    // so a repeated 1 does not open a second success dialog.
                    if (it == 1) {
                        if (isSendClear) {
                            isSendClear = false
                            DialogManager.instance.showDialog(
                                this@SettingsFragment.ctx,
                                messageId = R.string.operate_successfully,
                                pbId = R.string.confirm,
                                pbCallback = {}
                            )
                        }
                    }
                }

            }
        }
    }

    /**
     * Builds a new list on each call, and the order of the adds is the order on screen. Row models
     * take a snapshot of the fields, but the click lambdas read the fields only when they run, so
     * a click always acts on the latest state.
     */
    private fun refreshData() {
        // Used as the items of the language dialog; it is the same array the language row shows
        // through valueRes.
        var languages = ctx.stringArray(R.array.current_language).toMutableList()
        adapter.setDiffNewData(
            mutableListOf<Any>().apply {
                if(!devTypeStr.contains("ZYD012_Y11A")) { //y11车型隐藏巡航
                    add(
                        ModelParamsSwDetails(
                            R.string.cruise_control,
                            isCruiseOn,
                            R.string.cruise_control_info,
                            isConnected,
                            onClick = {
                                if (isConnected) {
                                    // Each row sends its own index to setBaseParams (0 gear, 1
                                    // head light, 2 atmosphere light, 3 cruise, 4 boot mode, 5
                                    // unit). Toggles send the opposite of the current field, and
                                    // the field changes only when baseParams emits again.
                                    Core.instance.setBaseParams(3, !isCruiseOn)
                                }
                            }
                        ))
                }
                add(ModelParamsNormal(
                        nameRes = R.string.riding_mode,
                        now = nowGear,
                        valueRes = R.array.riding_mode,
                        isConnected = isConnected,
                        onClick = {
                            if (isConnected) {
                                // With nowGear 1 this sends 2. No wrapping is done here, and the
                                // value is always nowGear + 1.
                                Core.instance.setBaseParams(0, nowGear + 1)
                            }
                        }
                    ))
                add(ModelParamsSw(
                        nameRes = R.string.lighting_control,
                        sw = isLightOn,
                        isConnected = isConnected,
                        onClick = {
                            if (isConnected) {
                                Core.instance.setBaseParams(1, !isLightOn)
                            }
                        }
                    ))
                if(!devTypeStr.contains("ZYD012_Y11A")) { //y11 隐藏氛围灯
                    add(ModelParamsSw(
                            nameRes = R.string.atmosphere_lamp,
                            sw = isAtLightOn,
                            isConnected = isConnected,
                            onClick = {
                                if (isConnected) {
                                    Core.instance.setBaseParams(2, !isAtLightOn)
                                }
                            }
                        ))
                }
                // Picking index 1 in the dialog sends true for setting 5, and index 0 sends false.
                add(ModelParamsNormal(
                        nameRes = R.string.metric_or_imperia,
                        now = isMetric.int_(),
                        valueRes = R.array.metric_or_imperia,
                        isConnected = isConnected,
                        onClick = {
                            if (isConnected) {
                                DialogManager.instance.showChoiceDialog(
                                    this@SettingsFragment.ctx,
                                    titleId = R.string.metric_or_imperia,
                                    itemsId = R.array.metric_or_imperia,
                                    now = isMetric.int_(),
                                    listener = { _, which, _ ->
                                        Core.instance.setBaseParams(5, which == 1)
                                    }
                                )
                            }
                        }
                    ))
                    // Uses the same choice-dialog pattern as the unit row, with setting 4: index 1
                    // sends true and index 0 sends false.
                    add(ModelParamsNormal(
                            nameRes = R.string.boot_mode,
                            now = isBootKick.int_(),
                            valueRes = R.array.boot_mode,
                            isConnected = isConnected,
                            onClick = {
                                if (isConnected) {
                                    DialogManager.instance.showChoiceDialog(
                                        this@SettingsFragment.ctx ,
                                        titleId = R.string.boot_mode,
                                        now = isBootKick.int_(),
                                        itemsId = R.array.boot_mode,
                                        listener = { _, which, _ ->
                                            Core.instance.setBaseParams(4, which == 1)
                                        }
                                    )
                                }
                            }
                        ))
                // Enabled regardless of the connection, and the handler does not check
                // isConnected.
                add(ModelParamsNormal(
                        nameRes = R.string.language,
                        now = LanguagesHelper.instance.getLocale(),
                        valueRes = R.array.current_language,
                        isConnected = true,
                        onClick = {
                            val locale = LanguagesHelper.instance.getLocale()
                            DialogManager.instance.showChoiceDialog(
                                this@SettingsFragment.ctx,
                                titleId = R.string.language,
                                items = languages,
                                now = locale,
                                listener = { _, which, _ ->
                                    lastLang = which
                                }
                            ).after {
                                // For example, with current locale 0, picking 2 applies
                                // getLocale(2), while picking 0 again or closing without a pick
                                // changes nothing.
                                if (lastLang != -1 && LanguagesHelper.instance.getLocale() != lastLang) {
                                    LocaleHelper.getInstance().language(
                                        LanguagesHelper.instance.getLocale(lastLang)
                                    ).apply(ctx)
                                }
                            }
                        }
                    ))
                // Set only by the device type collector, so these rows appear only after a
                // matching device string arrives.
                if (isShowNFCView) { //是否显示NFC
                    // This toggle sends the opposite of isNFCOn without checking isConnected, and
                    // the row updates only when nfcUseStatus emits.
                    add(ModelParamsNormal(
                        nameRes = R.string.nfc_usage_status,
                        now = isNFCOn.int_(),
                        valueRes = R.array.on_off,
                        isConnected = true,
                        onClick = {
                            Core.instance.setNFCStatus(!isNFCOn)
                        }
                    ))
                    // Does nothing while disconnected. When NFC is on, the user must confirm
                    // first. When it is off, only a message is shown and no delete is sent.
                    add(ModelParamsNormal(
                        nameRes = R.string.clear_nfc_clist_data,
                        isConnected = true,
                        onClick = {
                            if (isConnected) {
                                if (isNFCOn) {
                                    DialogManager.instance.showDialog(
                                        this@SettingsFragment.ctx,
                                        messageId = R.string.whether_clear_nfc_data,
                                        pbId = R.string.confirm,
                                        pbCallback = {
                                            isSendClear = true
                                            Core.instance.setNFCDelete()
                                        },
                                        nbId = R.string.cancel,
                                        nbCallback = {}
                                    )
                                } else {
                                    DialogManager.instance.showDialog(
                                          this@SettingsFragment.ctx,
                                        messageId = R.string.data_cannot_be_cleared_when_the_NFC_is_not_in_use,
                                        pbId = R.string.confirm,
                                        pbCallback = {}
                                    )
                                }
                            }
                        }
                    ))
                }
                if (isConnected) {
                    // Added only while connected and when the last connected device's name starts
                    // with hw_ug, in any letter case.
                    if (model.lastConnect.name.startsWith("hw_ug", true)) {
                        add(ModelParamsNormal(
                            nameRes = R.string.modify_pwd,
                            isConnected = isConnected,
                            onClick = {
                                if (isNotFast) {
                                    navController.navigate(R.id.navPassword)
                                } else {
                                    DialogManager.instance.showDialog(
                                          this@SettingsFragment.ctx,
                                        messageId = R.string.please_keep,
                                        pbId = R.string.ok,
                                    )
                                }
                            }
                        ))
                    }
                }
                // Always enabled, but it uses the same speed gate as the password row before
                // navigating.
                add(ModelParamsNormal(
                        nameRes = R.string.adv_settings,
                        isConnected = true,
                        onClick = {
                            if (isNotFast) {
                                navController.navigate(R.id.navAdvSettings)
                            } else {
                                DialogManager.instance.showDialog(
                                      this@SettingsFragment.ctx,
                                    messageId = R.string.please_keep,
                                    pbId = R.string.ok,
                                )
                            }
                        }
                    ))
                //固件升级
                add(ModelParamsNormal(
                        nameRes = R.string.firmware_update,
                        isConnected = true,
                        onClick = {
                            if (isNotFast) {
                                // Uses the same speed gate as advanced settings; only navigation
                                // to the firmware screen happens here.
                                navController.navigate(R.id.navFirmware)
                            } else {
                                DialogManager.instance.showDialog(
                                      this@SettingsFragment.ctx,
                                    messageId = R.string.please_keep,
                                    pbId = R.string.ok,
                                )
                            }
                        }
                    ))
            }

        )
    }
}
