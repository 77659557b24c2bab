/*
 * Copies each connection-state value from the model into the activity, the dialog manager and the
 * options menu.
 */
package com.torveren.uniscooter

import com.torveren.uniscooter.widget.DialogManager

/**
 * 设置连接状态
 */
suspend fun MainActivity.observeConnection(): Unit =
    model.isConnected().collect {
        isConnected = it
        DialogManager.instance.setIsConnected(it)
        invalidateOptionsMenu()
    }
