/*
 * Home screen of a scooter controller: button clicks send commands through Core.instance, and the
 * scooter's replies arrive as model flows that are collected into the private fields. setStatus
 * redraws the buttons from those fields, so a toggle changes on screen only after the device
 * echoes the new baseParams. Connecting goes BLE button, then a location check, then the privacy
 * policy if it is not yet accepted, then permissions, then the device list. Acceptance of the
 * policy is kept in DataStore under the key isShowPolicy.
 */
package com.torveren.uniscooter.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.permissionx.guolindev.PermissionX
import com.torveren.library.Core
import com.torveren.library.bean.BaseParams
import com.torveren.library.ext.enabled
import com.torveren.uniscooter.R
import com.torveren.uniscooter.base.BaseFragment
import com.torveren.uniscooter.databinding.FragmentHomeBinding
import com.torveren.uniscooter.model.MyViewModel
import com.torveren.uniscooter.widget.DataUtils
import com.torveren.uniscooter.widget.DialogManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HomeFragment : BaseFragment<FragmentHomeBinding>() {

    /**
     * Gear from the last baseParams; setStatus shows 1 as slow, 2 as sport and anything else as
     * eco.
     */
    private var nowGear = 0

    /**
     * Set once PermissionX shows its explanation or settings dialog; while true, onResume stops
     * asking for permissions on its own.
     */
    private var isShowDialog = false

    private var isConnected = false
    private var isCruiseOn = false
    private var isLightOn = false
    private var isShowPolicy = false
    private var isUnlocked = false
    /**
     * Whole part of the monitored speed; lock only works while this is 0.
     */
    private var speed = 0
    private var baseParams = BaseParams()
    /**
     * Filled from model.deviceTypeStr after getDevType is sent on connect.
     */
    private var devTypeStr = ""

    /**
     * Built once by showPrivacyPolicy and shown again later rather than rebuilt.
     */
    private var privacyDialog: MaterialDialog? = null

    override fun initView(view: View, savedInstanceState: Bundle?) {
        BarUtils.addMarginTopEqualStatusBarHeight(binding.bleName)

        // Toggles the link: disconnects when connected, otherwise starts the connect flow.
        binding.btnBle.setOnClickListener {
            if (isConnected) {
                Core.instance.disconnect()
            } else {
                // Both the GPS provider and overall location must be on before anything else is
                // tried.
                if (isGpsEnabled() && isLocationEnabled()) {
                    // The policy has to be accepted first; checkPermissions(true) then opens the
                    // device list once permissions are granted.
                    if (isShowPolicy) {
                        showPrivacyPolicy()
                    } else {
                        checkPermissions(true)
                    }
                } else {
                    // The yes button opens the system location settings so the user can switch
                    // location on.
                    DialogManager.instance.showMsgDialog(
                        ctx,
                        R.string.permission_denied, messageId = R.string.location_not_enabled,
                        pbId = R.string.yes, pbCallback = {
                            ActivityUtils.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                        }, nbId = R.string.no
                    )
                }
            }
        }

        binding.btnMode.setOnClickListener {
            if (isConnected) {

                // Asks for the gear after nowGear; the label changes only when model.baseParams
                // emits the new gearPosition.
                Core.instance.setBaseParams(0, nowGear + 1)
            }
        }
        binding.btnLock.setOnClickListener {
            if (isConnected && speed == 0) {
                // Device types whose string contains ZYD012_Y11A get a toast instead of a lock
                // command.
                if (devTypeStr.contains("ZYD012_Y11A")) {
                    //你的车没有此功能
                    ToastUtils.showLong(R.string.your_car_no_function)
                } else {
                    // isUnlocked is !lockSw, so this flips the lock: unlocked (lockSw false) sends
                    // true.
                    Core.instance.setBaseParams(6, isUnlocked)
                }
            }
        }
        binding.btnLight.setOnClickListener {
            if (isConnected) {
                //开关大灯
                Core.instance.setBaseParams(1, !isLightOn)
            }
        }
        binding.btnCruise.setOnClickListener {
            if (isConnected) {
                if (devTypeStr.contains("ZYD012_Y11A")) {
                    //你的车没有此功能
                    ToastUtils.showLong(R.string.your_car_no_function)
                } else {
                    //开关巡航
                    Core.instance.setBaseParams(3, !isCruiseOn)
                }
            }
        }
        binding.btnSettings.setOnClickListener {
            navController.navigate(R.id.navSettings)
        }
        binding.btnDetails.setOnClickListener {
            navController.navigate(R.id.navDetails)
        }


    }

    override fun initData() {
        // Observed with the fragment as owner, not the view, and defaults to true until a stored
        // value exists.
        DataUtils.readDataBool(booleanPreferencesKey("isShowPolicy"), true).asLiveData().observe(this) {
            // A missing value counts as true, so the policy shows until false has been saved.
            isShowPolicy = it ?: true
            // The stored value lands after the first onResume has looked at it.
            if (isShowPolicy && isResumed && privacyDialog == null) showPrivacyPolicy()
        }
        // All collectors are children of this resumed-gated block on the view lifecycle, so they
        // end with the view.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            launch {
                model.isConnected().collect {
                    isConnected = it
                    if (isConnected) {
                        // On connect the name comes from model.lastConnect, and the device type is
                        // requested so deviceTypeStr can answer.
                        binding.nameMiddle.text = model.lastConnect.name
                        Core.instance.getDevType()
                    } else {
                        binding.nameMiddle.text = ""
                    }
                    setStatus()
                }
            }
            launch(Dispatchers.Main) {
                model.deviceTypeStr.collect {
                    if (it.contains("ZYD012_Y11A")) {
                        LogUtils.w("设备类型 Y11A:$it")
                    }
                    // Taken for every device, so a Y11A seen before blocks lock and cruise no longer.
                    devTypeStr = it
                }
            }
            launch {

                model.monitor.collect {
                    // The gauge's main value is speed and its second value is electricity.
                    binding.gauge.setValue(it.speed)
                    binding.gauge.setSecondValue(it.electricity)
                    speed = it.speed.toInt()
                }
            }

            launch {
                model.baseParams.collect {
                    baseParams = it
                    nowGear = it.gearPosition
                    // metricInchSw true shows mph, false shows km/h.
                    binding.gauge.setUnit(ctx.getString(if (it.metricInchSw) R.string.mph else R.string.km_h))
                    isLightOn = it.headLightSw
                    isCruiseOn = it.cruiseControlSw
                    isUnlocked = !it.lockSw
                    setStatus()
                }
            }
            //非监控状态时停止获取高级参数
            launch(Dispatchers.IO) {

                // Every 500 ms, while connected and the model is not in Monitor status,
                // stopGetAdvParams is sent again on each pass.
                while (true) {
                    if (isConnected) {
                        if (model.comStatus != MyViewModel.ComStatus.Monitor) {
                            Core.instance.stopGetAdvParams()
                        }
                    }
                    delay(500L)
                }
            }
        }
    }

    /**
     * Called after connection changes and after each baseParams emission; while disconnected every
     * toggle shows off or unlocked whatever its field holds.
     */
    private fun setStatus() {
        binding.btnBle.setText(if (isConnected) R.string.connected else R.string.disconnected)
        binding.btnBle.isSelected = isConnected
        binding.btnMode.setText(
            if (nowGear == 2) R.string.sport_mode else if (nowGear == 1) R.string.slow_mode
            else R.string.eco_mode
        )

        // Gear 1 marks the mode button activated, gear 2 marks it selected, and other gears clear
        // both; for example nowGear 2 gives the sport text with isSelected true.
        when (nowGear) {
            1 -> {//低速
                binding.btnMode.isSelected = false
                binding.btnMode.isActivated = true
            }

            2 -> {//运动
                binding.btnMode.isSelected = true
                binding.btnMode.isActivated = false
            }

            else -> {//经济
                binding.btnMode.isSelected = false
                binding.btnMode.isActivated = false
            }
        }




        binding.btnLight.isSelected = isLightOn && isConnected
        binding.btnCruise.isSelected = isCruiseOn && isConnected
        // Lock is drawn selected only when the scooter is locked and connected.
        binding.btnLock.isSelected = !isUnlocked && isConnected
        binding.btnLight.setText(if (isLightOn && isConnected) R.string.on else R.string.off)
        binding.btnCruise.setText(if (isCruiseOn && isConnected) R.string.on else R.string.off)
        binding.btnLock.setText(if (!isUnlocked && isConnected) R.string.locked else R.string.unlocked)
        // All four control buttons are enabled or disabled together with the connection.
        binding.btnCruise.enabled(isConnected)
        binding.btnLight.enabled(isConnected)
        binding.btnLock.enabled(isConnected)
        binding.btnMode.enabled(isConnected)

    }

    override fun onResume() {
        super.onResume()
        // The policy comes first; only after it is accepted, with no link and no PermissionX
        // dialog seen, are permissions asked for without opening the device list.
        if (isShowPolicy) {
            showPrivacyPolicy()
        } else if (!isConnected && !isShowDialog) {
            checkPermissions(false)
        }
    }


    //判断GPS是否开启
    private fun isGpsEnabled(): Boolean {
        // Checks the GPS provider alone, unlike isLocationEnabled.
        val lm: LocationManager =
            ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * 判断定位是否开启
     *
     * @return true表示开启
     */
    private fun isLocationEnabled(): Boolean {
        val locationManager =
            ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // API 28 and up asks LocationManager directly; older versions count location as on if the
        // network provider, the GPS provider or the secure location mode is on.
        return if (Build.VERSION.SDK_INT >= 28) {
            locationManager.isLocationEnabled
        } else {
            // Stays OFF if the setting cannot be read, so the result then rests on the two
            // providers.
            var locationMode = Settings.Secure.LOCATION_MODE_OFF
            try {
                locationMode = Settings.Secure.getInt(
                    Utils.getApp().contentResolver, Settings.Secure.LOCATION_MODE
                )
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationMode != Settings.Secure.LOCATION_MODE_OFF
        }
    }

    private fun checkPermissions(isShow: Boolean = false) {
        val permissionList = ArrayList<String>()
        // Q and up asks for fine location, older versions ask for coarse; S and up also needs
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionList.add(Manifest.permission.BLUETOOTH_SCAN)
            permissionList.add(Manifest.permission.BLUETOOTH_CONNECT)
        }
        //检测权限
        PermissionX
            .init(this)
            .permissions(permissionList)
            .onExplainRequestReason { scope, deniedList ->
                isShowDialog = true
                scope.showRequestReasonDialog(
                    deniedList, getString(R.string.location_not_enabled), getString(R.string.ok)
                )
            }
            .onForwardToSettings { scope, deniedList ->
                isShowDialog = true
                scope.showForwardToSettingsDialog(
                    deniedList, getString(R.string.location_not_enabled), getString(R.string.ok)
                )
            }
            .request { allGranted, _, deniedList ->
                if (allGranted) {
                    // isShow is true only from the BLE button, so the device list opens only when
                    // the user asked to connect.
                    if (isShow) {
                        DialogManager.instance.showDeviceList(ctx)
                    }
                } else {
                    // The toast appends the list of denied permission names to the
                    // permission_denied text.
                    ToastUtils.showLong(ctx.getString(R.string.permission_denied) + "：" + deniedList)
                }
            }
    }



    /**
     * The first call builds the dialog; later calls only show it again if it is hidden.
     */
    private fun showPrivacyPolicy() {
        if (privacyDialog == null) {
            privacyDialog = DialogManager.instance.showMsgDialog(
                ctx,
                R.string.privacy_policy,
                custom = R.layout.dialog_privacy_policy
            )
            // The subtitle is the start text, then the policy title as a red clickable span, then
            // the end text.
            val spanUtils = SpanUtils.with(privacyDialog?.findViewById(R.id.tvSub))
            spanUtils.append(getString(R.string.sub_privacy_start))
            spanUtils.append(getString(R.string.privacy_policy)).setClickSpan(
                Color.RED, true
            ) {
                // The link closes the dialog before navigating to the privacy screen; the dialog
                // is kept, so onResume can show it again on return.
                privacyDialog?.dismiss()
                navController.navigate(R.id.action_navHome_to_navPrivacy)
            }
            spanUtils.append(getString(R.string.sub_privacy_end))
            spanUtils.create()
            privacyDialog?.findViewById<TextView>(R.id.btnAccept)?.setOnClickListener {
                //save
                privacyDialog?.dismiss()
                // Cleared in memory at once so onResume does not reopen the dialog, while the
                // saved false is written in the background.
                isShowPolicy = false
                viewLifecycleOwner.lifecycleScope.launch {
                    DataUtils.saveDataBool(booleanPreferencesKey("isShowPolicy"), false)
                }
                // Called with the default false, so permissions are asked for but the device list
                // does not open.
                checkPermissions()
            }
        } else if (!privacyDialog!!.isShowing) {
            privacyDialog?.show()
        }
    }



}
