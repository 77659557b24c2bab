/*
 * Window extensions that enter or leave an edge-to-edge layout and set, test or clear the
 * keep-screen-on flag. On API 30 and above the status and navigation bars are hidden or shown
 * through the insets controller. Older versions write system UI visibility flags on the decor view
 * instead. The keep-screen-on helpers each touch only that one flag in the window attributes.
 */
package com.torveren.library.ext

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager

/**
 *Description: 屏幕相关扩展
 */

fun Window.fullScreen() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        setDecorFitsSystemWindows(false)
        // When insetsController is null, the bars are left unchanged, even though the window has
        // already stopped fitting system windows.
        insetsController?.also {
            //隐藏状态栏和导航栏
            it.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
            //显示不了视图会短暂的显示
            it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    } else decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_LOW_PROFILE
            or View.SYSTEM_UI_FLAG_IMMERSIVE
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
}


fun Window.notFullScreen() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        setDecorFitsSystemWindows(true)
        insetsController?.also {
            //显示状态栏和导航栏
            it.show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
            //显示不了视图会短暂的显示
            it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    } else decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
}

//保持屏幕常亮
fun Window.screenOn() {
    //当窗口在前台时该窗口将保持屏幕常亮
    addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON )
}

//判断是否设置了屏幕常亮


val Window.isScreenOn:Boolean get() {
    // Masking isolates the single flag, so other window flags set alongside it do not change the
    // result.
    return (attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON )== WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
}

fun Window.screenOff() {
    //清除保持亮屏属性
    clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}
