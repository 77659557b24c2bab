/*
 * Handles a dialog's confirm action by unpacking a zip archive and copying its contents over the
 * app's database folder, then showing a toast with the result. The temporary archive and the
 * unpack folder are deleted on both the success and the failure path.
 */
package com.torveren.uniscooter

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ZipUtils
import com.torveren.uniscooter.widget.FileHelper
import java.io.IOException

class ZipReplaceCallback(private val tempFile: String, private val activity: MainActivity) :
    (MaterialDialog) -> Unit {
    override operator fun invoke(materialDialog: MaterialDialog) {
        // Unpacked beside the database first: a corrupt archive fails here, as a failed replace,
        // and leaves the database as it was.
        val dir = FileHelper.getFilePath(activity, "/database/unzip/")
        val files = try {
            ZipUtils.unzipFile(tempFile, dir)
        } catch (e: IOException) {
            LogUtils.e(e)
            null
        }
        // An IOException turns files into null, and an empty archive also counts as a failure, so
        // the copy runs only when at least one entry was unpacked.
        if (!files.isNullOrEmpty() && FileUtils.copy(dir, FileHelper.getFilePath(activity, "/database/"))) {
            ToastUtils.showLong(R.string.replace_success)
        } else {
            ToastUtils.showLong(R.string.replace_failed)
        }
        FileUtils.delete(tempFile)
        FileUtils.delete(dir)
    }
}
