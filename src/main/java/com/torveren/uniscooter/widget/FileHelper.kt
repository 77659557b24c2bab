/*
 * Builds a directory path under app storage, creating that directory if it is missing. It uses
 * external app files when storage is mounted and internal files otherwise.
 */
package com.torveren.uniscooter.widget

import android.content.Context
import android.os.Environment
import android.util.Log
import com.blankj.utilcode.util.FileUtils
import java.io.File

object FileHelper {

    fun getFilePath(ctx: Context, dir: String, fileName: String = ""): String {
        val path = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            // If getExternalFilesDir returns null, the path is empty.
            ctx.getExternalFilesDir(dir)?.path ?: ""
        } else {
            ctx.filesDir.toString() + File.separator + dir
        }

        val file = File(path)

        if (FileUtils.createOrExistsDir(file)) {
            Log.d("App", "Dir Create: ${file.absoluteFile}")
        }

        // Example: path "/x/logs" with fileName "a.txt" gives "/x/logs/a.txt", and an empty
        // fileName gives "/x/logs/".
        return if (fileName.isEmpty()) "$path/" else "$path/$fileName"
    }

}
