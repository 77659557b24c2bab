/*
 * Application subclass that runs the app's startup setup. At launch it registers itself as the
 * global instance, sets up locale handling and initializes the Core library with a firmware
 * database path. It copies the bundled database from assets when that file is missing, warms up
 * WebView and sends crash logs to a local folder.
 */
package com.torveren.uniscooter

import android.app.Application
import android.util.Log
import android.webkit.WebView
import com.blankj.utilcode.util.CrashUtils
import com.blankj.utilcode.util.FileUtils
import com.mallotec.reb.localeplugin.LocalePlugin
import com.torveren.library.Core
import com.torveren.library.ext.copyAssetsFile
import com.torveren.library.myenum.ClientMode
import com.torveren.uniscooter.widget.FileHelper
import java.io.File

class App : Application() {
    companion object {
        /**
         * The instance Android creates, set in onCreate.
         */
        lateinit var instance: App
            /**
             * Reading instance before onCreate runs throws, because a lateinit property has no
             * default value.
             */
            private set
    }

    //app 是否需要splash页面
    var needSplash: Boolean = true

    var isMetricValue: Boolean = false

    override fun onCreate() {
        super.onCreate()
        instance = this
        LocalePlugin.init(this)
        //库必须要的
        val dbPath = FileHelper.getFilePath(this, "/database/", "firmwares.db3")
        // Core gets this path before the asset copy below, so on first launch the file may not
        // exist yet when this runs.
        Core.instance.init(this, dbPath, isDebug = true, clientMode = ClientMode.EasyBle)
        Log.e("db3路径：", dbPath)
        //检查db文件是否存在
        if (!FileUtils.isFileExists(dbPath)) {
            // The copy happens only when the file is missing, so a database already on disk is
            // kept instead of the bundled one.
            assets.copyAssetsFile("firmwares.db3", File(dbPath))
        }
        //webview预加载用的
        WebView(this).destroy()

        //日志本地打印
        CrashUtils.init(File(FileHelper.getFilePath(this, "Crash"))) { crashInfo: CrashUtils.CrashInfo? ->
            if (crashInfo != null) {
                // Logs "Error" when the throwable or its message is null.
                Log.e(
                    "App",
                    crashInfo.throwable?.message ?: "Error")
            }
        }
    }


}
