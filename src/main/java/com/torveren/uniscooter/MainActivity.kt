/*
 * Connects the Bluetooth core library to the app's navigation UI. Lifecycle callbacks pause and
 * resume the core heartbeat. initView tracks the current destination, installs coreListener on
 * Core.instance and handles the launching intent. initData starts connection observation and keeps
 * model.lastConnect in step with the stored "LastConnect" preference. VIEW intents that carry a
 * .db3 or zip file are copied into app storage, checked for firmware entries and, once the user
 * confirms, replace firmwares.db3. Core callbacks set model.comStatus and either defer the payload
 * to suspend helpers that run only while the activity is resumed, or post dialogs to the main
 * thread through handler.
 */
package com.torveren.uniscooter

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.FragmentNavigator
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SnackbarUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ZipUtils
import com.mallotec.reb.localeplugin.utils.LocaleHelper
import com.torveren.library.Core
import com.torveren.library.CoreListener
import com.torveren.library.bean.AdvParams
import com.torveren.library.bean.BaseParams
import com.torveren.library.bean.ConnectInfo
import com.torveren.library.bean.EscInfo
import com.torveren.library.bean.FullAdvParams
import com.torveren.library.bean.Monitor
import com.torveren.library.bean.MyBleDevice
import com.torveren.library.ext.saveTo
import com.torveren.library.help.DBUtils
import com.torveren.library.myenum.ConnectStatus
import com.torveren.library.myenum.ScanStatus
import com.torveren.uniscooter.base.BaseActivity
import com.torveren.uniscooter.databinding.ActivityMainBinding
import com.torveren.uniscooter.model.MyViewModel
import com.torveren.uniscooter.widget.DataUtils
import com.torveren.uniscooter.widget.DialogManager
import com.torveren.uniscooter.widget.FileHelper
import java.io.File
import kotlinx.coroutines.launch

class MainActivity : BaseActivity<ActivityMainBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        println("程序开始")
    }

    override fun onResume() {
        super.onResume()
        println("ActivityA is Resume")
    }

    override fun onPause() {
        //走这里证明，不是在前台了，这根onResume是对立面
        super.onPause()
        println("失去活跃")
    }

    override fun onRestart() {
        super.onRestart()
        println("开始活跃")
        // onRestart only follows onStop, so the heartbeat cancelled there comes back when the
        // activity becomes visible again; the very first start never passes through here.
        Core.instance.app_onRestartResumesHeartbeat()
    }

    override fun onStop() {
        super.onStop()
        println("开始停止")
        // The heartbeat is cancelled whenever the activity stops being visible, and onRestart is
        // its counterpart.
        Core.instance.app_onPauseCancelsHeartbeat()
    }

    override fun onDestroy() {
        super.onDestroy()
        println("Activity is Destroy")
    }

    /**
     * Shared view model singleton; the core callbacks below write comStatus and lastConnect on it.
     */
    val model = MyViewModel.getInstance()
    lateinit var navController: NavController
    /**
     * closeApp reads this flag to decide whether to ask the core to disconnect before exiting.
     */
    var isConnected = false

    /**
     * Bound to the main looper, so dialog work posted from core callbacks runs on the UI thread;
     * closeApp also uses it for its delayed exit.
     */
    private val handler = Handler(Looper.getMainLooper())
    override fun initView(view: View, savedInstanceState: Bundle?) {
        LocaleHelper.getInstance().updateContext(this)
        BarUtils.transparentStatusBar(this)
        BarUtils.setStatusBarLightMode(this, true)
        navController = findNavController(R.id.nav_host_fragment)
        // Every destination is cast to a fragment destination, so a destination of another kind
        // would throw here; its class name is cut to the simple name, e.g.
        // "com.torveren.uniscooter.HomeFragment" becomes "HomeFragment".
        navController.addOnDestinationChangedListener() { _, navDestination, _ ->
            val destination = navDestination as FragmentNavigator.Destination
            nowFragment = destination.className.substringAfterLast('.')
            LogUtils.d("Destination: $nowFragment")
            // The status bar is hidden only on SplashFragment, and the name comparison ignores
            // case.
            BarUtils.setStatusBarVisibility(this, !nowFragment.equals("SplashFragment", true))
            if (nowFragment == "HomeFragment") {
                // On reaching HomeFragment, the theme's windowBackground is checked and AppTheme
                // is applied when it is not a plain colour; the attribute array must be recycled
                // once it has been read.
                val array = theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowBackground))
                val windowBackground = array.getDrawable(0)
                array.recycle()
                if (windowBackground !is ColorDrawable) {
                    setTheme(R.style.AppTheme)
                }
            }
            // Asks for the options menu to be rebuilt for the new destination.
            invalidateOptionsMenu()
        }
        //注册监听
        Core.instance.listener = coreListener
        // Handles the intent that started the activity; later intents arrive through onNewIntent.
        parsingIntent(intent)
    }

    override fun initData() {
        // observeConnection runs inside a launchWhenResumed block, so it is suspended whenever the
        // activity is not resumed.
        lifecycleScope.launchWhenResumed {
            launch { observeConnection() }
        }
        //数据监听
        DataUtils.readDataSerializable<ConnectInfo>(stringPreferencesKey("LastConnect"))
            .asLiveData()
            .observe(this@MainActivity) {
                // A missing stored value is replaced with a fresh ConnectInfo, so lastConnect is
                // never null for the callbacks that clear its pwd.
                model.lastConnect = it ?: ConnectInfo()
            }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        parsingIntent(intent)
    }

    /**
     * On HomeFragment, a first back press shows the exit tip and stamps exitTime, and a second
     * press within 2000 ms exits. For example, a tip at 10000 ms and a press at 11500 ms give 1500
     * ≤ 2000, so the app closes; a press at 12500 ms gives 2500, so the tip shows again. Other
     * destinations pop the back stack. In both cases super is skipped, so the system's default
     * back handling never runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (nowFragment.contains("HomeFragment")) {
                if (System.currentTimeMillis() - exitTime > 2000) {
                    SnackbarUtils.with(findViewById<View>(R.id.nav_host_fragment))
                        .setMessage(getString(R.string.exit_tips))
                        .show()
                    exitTime = System.currentTimeMillis()
                } else {
                    LogUtils.w("退出应用")
                    closeApp()
                }
            } else {
                navController.popBackStack()
            }
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Starts at 0, so the first back press always lands in the tip branch, because the current
     * time is far beyond 2000 ms.
     */
    private var exitTime: Long = 0
    private fun closeApp() {
        if (isConnected) {
            Core.instance.disconnect()
        }
        // All activities are finished and the app exits 200 ms after any disconnect request, not
        // at once.
        handler.postDelayed({
            ActivityUtils.finishAllActivities()
            AppUtils.exitApp()
        }, 200)
    }

    /**
     * Simple class name of the current destination, empty until the first navigation; onKeyDown
     * relies on it.
     */
    private var nowFragment = ""

    private fun parsingIntent(i: Intent?) {
        // Null intents, intents re-delivered from recents and intents without an action are
        // ignored, so reopening from history does not import the same file again.
        if (i == null || i.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0 || i.action == null) return
        val action = i.action
        if (Intent.ACTION_VIEW != action) return
        // The zip MIME type goes straight to tryZip. Otherwise the URI path decides, and .db3 is
        // tested first, so a path containing both ".db3" and ".zip" is treated as a database. The
        // test is a substring match, so a name like "x.db3.bak" also qualifies.
        when (i.type) {
            "application/zip" -> {
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val uri = i.data
                if (uri != null) {
                    tryZip(uri)
                }
            }

            else -> {
                if (i.data?.path?.contains(".db3") == true) {
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    val uri = i.data
                    if (uri != null) {
                        tryDb3(uri)
                    }
                } else if (i.data?.path?.contains(".zip") == true) {
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    val uri = i.data
                    if (uri != null) {
                        tryZip(uri)
                    }
                }
            }
        }
    }

    /**
     * The user is asked first. Only on "yes" is the file copied to temp2021.db3, checked for at
     * least one firmware and copied over firmwares.db3.
     */
    private fun tryDb3(uri: Uri) {
        DialogManager.instance.showMsgDialog(this, R.string.confirm_replace, "",
            R.string.confirm_replace_tips,
            pbId = R.string.yes, pbCallback = {
                // The file is read only once the user confirms, so its errors are caught here.
                try {
                    val filePath = FileHelper.getFilePath(this, "/database/", "temp2021.db3")
                    val inputStream = contentResolver.openInputStream(uri)
                    if (inputStream != null && inputStream.saveTo(filePath)) {
                        // A file with an empty firmware list is rejected, and the existing
                        // firmwares.db3 stays as it was.
                        if (DBUtils.getFirmwares(filePath).isNotEmpty()) {
                            FileUtils.copy(
                                File(filePath),
                                File(FileHelper.getFilePath(this, "/database/", "firmwares.db3"))
                            )
                            LogUtils.w("导入成功    0:$filePath getFirmwares : ${DBUtils.getFirmwares(filePath).size} uri：${uri}")
                            ToastUtils.showLong(R.string.replace_success)
                        } else {
                            LogUtils.w("导入失败    1:$filePath getFirmwares : ${DBUtils.getFirmwares(filePath).size}")
                            ToastUtils.showLong(R.string.replace_failed)
                        }
                    } else {
                        LogUtils.w("导入失败    2:$filePath")
                        ToastUtils.showLong(R.string.replace_failed)
                    }
                    // The temporary copy is removed after both success and rejection.
                    FileUtils.delete(filePath)
                } catch (e: Exception) {
                    LogUtils.e(e)
                    // Only permission errors are shown to the user; any other exception is logged
                    // and nothing else happens.
                    if (e.message?.contains("Permission denied") == true) {
                        ToastUtils.showLong(R.string.permission_denied)
                    }
                }
            }, nbId = R.string.no)
    }

    /**
     * Unlike tryDb3, the zip is copied to temp2021.zip and checked before any dialog appears. It
     * qualifies only if one of its entry paths contains "firmwares.db3", and on confirmation
     * ZipReplaceCallback gets the temporary path.
     */
    private fun tryZip(uri: Uri) {
        try {
            val filePath = FileHelper.getFilePath(this, "/database/", "temp2021.zip")
            val inputStream = contentResolver.openInputStream(uri)
            if (inputStream != null && inputStream.saveTo(filePath)) {
                val unzip = ZipUtils.getFilesPath(filePath)
                // firstOrNull gives null when no entry matches, and isNullOrEmpty then sends it to
                // the failure branch, which deletes the temporary file.
                if (!unzip.firstOrNull { it.contains("firmwares.db3") }.isNullOrEmpty()) {
                    DialogManager.instance.showMsgDialog(this, R.string.confirm_replace, "",
                        R.string.confirm_replace_tips,
                        pbId = R.string.yes, pbCallback = {
                            ZipReplaceCallback(filePath, this)(it)
                        }, nbId = R.string.no)
                } else {
                    ToastUtils.showLong(R.string.load_file_failed)
                    FileUtils.delete(filePath)
                }
            } else {
                ToastUtils.showLong(R.string.load_file_failed)
                FileUtils.delete(filePath)
            }
        } catch (e: Exception) {
            LogUtils.e(e)
            if (e.message?.contains("Permission denied") == true) {
                ToastUtils.showLong(R.string.permission_denied)
            }
        }
    }


    /**
     * Receives every core library event. Data events record the kind of traffic in model.comStatus
     * before deferring the payload, and result events show dialogs.
     */
    private val coreListener = object : CoreListener() {

        // Only Stopped acts, by ending the refresh in the device list dialog; every other scan
        // status is ignored.
        override fun onScanStatusChanged(status: ScanStatus) {
            when (status) {
                ScanStatus.Stopped -> {
                    DialogManager.instance.finishRefresh()
                }

                else -> {
                }
            }
        }

        override fun onConnectStatusChanged(status: ConnectStatus) {
            LogUtils.v("Connect status changed: $status")
            when (status) {
                ConnectStatus.CONNECTING -> {
                    DialogManager.instance.showConnecting(this@MainActivity)
                }

                ConnectStatus.CONNECTED -> {
                    DialogManager.instance.closeConnecting()
                    // The connected handling waits in a launchWhenResumed block, so it runs only
                    // once the activity is resumed.
                    lifecycleScope.launchWhenResumed { launchConnectStatus(this) }
                }

                ConnectStatus.DISCONNECTED -> {
                    // Both the connecting and the loading dialogs are closed before model.init()
                    // runs, so no spinner outlives the link.
                    DialogManager.instance.closeConnecting()
                    DialogManager.instance.closeLoading()
                    model.init()
                }

                ConnectStatus.PWD_FAILED -> {
                    // The stored password is cleared before the retry prompt, so lastConnect does
                    // not keep the rejected value.
                    model.lastConnect.pwd = ""
                    DialogManager.instance.closeConnecting()
                    DialogManager.instance.showMsgDialog(
                        this@MainActivity,
                        R.string.ble_pwd_fail,
                        pbId = R.string.ok,
                        pbCallback = {
                            showConnectStatusPwdDialog(it)
                        },
                        nbId = R.string.cancel
                    )
                }

                ConnectStatus.PWD_TIMEOUT -> {
                    DialogManager.instance.closeConnecting()
                    DialogManager.instance.showMsgDialog(
                        this@MainActivity,
                        R.string.pwd_timeout,
                        pbId = R.string.ok,
                        pbCallback = {
                            showConnectStatusRetryDialog(it)
                        },
                        nbId = R.string.cancel
                    )

                }

                // Failures that need no follow-up just close the connecting dialog, and this one
                // also shows a single-button message.
                ConnectStatus.CONNECT_FAIL_TYPE_NOT_DEVICE -> {
                    DialogManager.instance.closeConnecting()
                    DialogManager.instance.showMsgDialog(
                        this@MainActivity,
                        R.string.ble_connect_fail,
                        pbId = R.string.ok
                    )
                }

                ConnectStatus.CONNECTION_ERROR -> {
                    DialogManager.instance.closeConnecting()
                }

                ConnectStatus.CONNECTION_TIMEOUT__MORE_20_SECONDS -> {
                    LogUtils.w("30秒了")
                    DialogManager.instance.closeConnecting()
                }

                else -> {
                }
            }
        }

        override fun onDeviceFound(result: MyBleDevice) {
            DialogManager.instance.addDevice(result)
        }

        // 监听到主机运行状态信息
        override fun onMonitorDataChanged(data: Monitor) {
            // comStatus is set at once, even while paused; only the payload waits in a
            // launchWhenResumed block until the activity is resumed.
            model.comStatus = MyViewModel.ComStatus.Monitor
            lifecycleScope.launchWhenResumed { launchMonitorData(this@MainActivity, data) }
        }

        //监听基本设置参数
        override fun onBaseParamsChanged(data: BaseParams) {
            model.comStatus = MyViewModel.ComStatus.Monitor
            lifecycleScope.launchWhenResumed { launchBaseParams(this, data) }
        }

        // 监听高级设置参数
        override fun onAdvParamsChanged(data: AdvParams) {
            model.comStatus = MyViewModel.ComStatus.Params
            lifecycleScope.launchWhenResumed { launchAdvParams(this, data) }
        }

        // 监听完整高级设置参数
        override fun onFullAdvParamsChanged(data: FullAdvParams) {
            model.comStatus = MyViewModel.ComStatus.Params
            lifecycleScope.launchWhenResumed { launchFullAdvParams(this@MainActivity, data) }
        }

        // 监听设备信息
        override fun onEscInfoChanged(result: EscInfo) {
            model.comStatus = MyViewModel.ComStatus.Firmware
            lifecycleScope.launchWhenResumed { launchEscInfoChanged(this@MainActivity, result) }
        }

        // 监听固件列表
        override fun onFirmwareFound(result: List<String>) {
            // Firmware lists do not change comStatus, unlike the other data events.
            lifecycleScope.launchWhenResumed { launchFirmwareFound(this@MainActivity, result) }
        }

        override fun onNameChanged(result: Boolean) {
            // Posted to the main-looper handler so that both dialog outcomes run on the UI thread.
            handler.post {
                if (result) {
                    DialogManager.instance.closeLoading()
                    DialogManager.instance.showMsgDialog(
                        this@MainActivity,
                        R.string.modify_name,
                        "",
                        R.string.modify_name_succeeded,
                        pbId = R.string.ok
                    )
                } else {
                    DialogManager.instance.closeLoading()
                    DialogManager.instance.showMsgDialog(
                        this@MainActivity,
                        R.string.modify_name,
                        "",
                        R.string.modify_name_failed,
                        pbId = R.string.ok
                    )
                }
            }
        }

        override fun onPwdChanged(result: Boolean) {
            LogUtils.d("PWD: $result")
            if (result) {
                // On success the saved password is cleared and persisted with a plain launch,
                // which is not held back while paused, and then the result dialog is posted.
                model.lastConnect.pwd = ""
                lifecycleScope.launch { saveLastConnect() }
                handler.post {
                    DialogManager.instance.closeLoading()
                    DialogManager.instance.showMsgDialog(
                        this@MainActivity,
                        R.string.modify_pwd,
                        "",
                        R.string.modify_pwd_succeeded,
                        pbId = R.string.ok
                    )
                }
            } else {
                handler.post {
                    DialogManager.instance.closeLoading()
                    DialogManager.instance.showMsgDialog(
                        this@MainActivity,
                        R.string.modify_pwd,
                        "",
                        R.string.modify_pwd_failed,
                        pbId = R.string.ok
                    )
                }
            }
        }

        // The progress dialog is closed for both outcomes. Only the success dialog's OK button
        // continues, into onFirmwareStatusDialog.
        override fun onFirmwareStatusChanged(result: Boolean) {
            handler.post {
                if (result) {
                    DialogManager.instance.closeProgress()
                    DialogManager.instance.showMsgDialog(
                        this@MainActivity,
                        R.string.firmware_update,
                        "",
                        R.string.update_succeeded,
                        pbId = R.string.ok,
                        pbCallback = {
                            onFirmwareStatusDialog(it)
                        },
                    )
                } else {
                    DialogManager.instance.closeProgress()
                    DialogManager.instance.showMsgDialog(
                        this@MainActivity,
                        R.string.firmware_update,
                        "",
                        R.string.update_failed,
                        pbId = R.string.ok
                    )
                }
            }
        }

        override fun onFirmwarePercentChanged(result: Int) {
            DialogManager.instance.setProgress(result)
        }

        override fun onCommandErrorChanged(result: String) {
            LogUtils.d("Result: $result")
        }

        override fun onDeviceChanged(deviceStr: String) {
            model.comStatus = MyViewModel.ComStatus.Monitor
            // Device-type and NFC events use a plain launch, so they are emitted even when the
            // activity is not resumed, unlike the launchWhenResumed data callbacks above.
            lifecycleScope.launch { emitDeviceType(deviceStr) }
        }

        override fun onNFCStateChanged(result: Int) {
            model.comStatus = MyViewModel.ComStatus.Monitor
            LogUtils.w("NFC状态：  1{$result}")
            lifecycleScope.launch { emitNfcUseStatus(this@MainActivity, result) }
        }

        override fun onNFCDeleteChanged(result: Int) {
            model.comStatus = MyViewModel.ComStatus.Monitor
            lifecycleScope.launch { emitNfcDeleteChanged(this@MainActivity, result) }
        }

    }
}
