/*
 * Extension on MainActivity for the retry case; it shows the DialogManager password dialog hosted
 * by this activity, not a separate retry prompt.
 */
package com.torveren.uniscooter

import com.afollestad.materialdialogs.MaterialDialog
import com.torveren.uniscooter.widget.DialogManager

internal fun MainActivity.showConnectStatusRetryDialog(
    dialog: MaterialDialog
) {
    // Opens the same password dialog as showConnectStatusPwdDialog, for model.lastConnect.
    DialogManager.instance
        .showPwdDialog(this, model.lastConnect.name, model.lastConnect.address)
}
