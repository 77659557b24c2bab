package com.torveren.uniscooter

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Dialog action for the firmware status dialog: returns to the home screen.
 */
fun MainActivity.onFirmwareStatusDialog(dialog: MaterialDialog) {
    // Navigation must run on the main thread; the dialog argument is not read.
    navController.navigate(R.id.navHome)
}
