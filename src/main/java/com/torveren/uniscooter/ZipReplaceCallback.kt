package com.torveren.uniscooter

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ZipUtils
import com.torveren.uniscooter.widget.FileHelper

class ZipReplaceCallback(private val tempFile: String, private val activity: MainActivity) :
    (MaterialDialog) -> Unit {
    override operator fun invoke(materialDialog: MaterialDialog) {
        val files = ZipUtils.unzipFile(tempFile, FileHelper.getFilePath(activity, "/database/"))
        if (files.size > 0) {
            ToastUtils.showLong(R.string.replace_success)
        } else {
            ToastUtils.showLong(R.string.replace_failed)
        }
        FileUtils.delete(tempFile)
    }
}
