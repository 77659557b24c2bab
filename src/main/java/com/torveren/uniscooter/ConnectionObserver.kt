package com.torveren.uniscooter

import com.torveren.uniscooter.widget.DialogManager

/**
 * 设置连接状态
 */
suspend fun MainActivity.observeConnection() =
    model.isConnected().collect {
        isConnected = it
        DialogManager.getInstance().setIsConnected(it)
        invalidateOptionsMenu()
    }
