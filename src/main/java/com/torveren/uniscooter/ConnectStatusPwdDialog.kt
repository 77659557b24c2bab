/*
 * Extension on MainActivity that asks the shared DialogManager to show its password dialog, with
 * this activity as the host.
 */
package com.torveren.uniscooter

import com.afollestad.materialdialogs.MaterialDialog
import com.torveren.uniscooter.widget.DialogManager

internal fun MainActivity.showConnectStatusPwdDialog(
    dialog: MaterialDialog
) {
    // Name and address are read from model.lastConnect when the dialog opens.
    DialogManager.instance
        .showPwdDialog(this, model.lastConnect.name, model.lastConnect.address)
}
