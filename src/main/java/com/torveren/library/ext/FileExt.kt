/*
 * Copies an asset or any input stream into a file, creating parent folders and closing both
 * streams. Both functions return false instead of throwing on I/O errors, and a partly written
 * target is deleted.
 */
package com.torveren.library.ext

import android.content.res.AssetManager
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 *Description: File and stream extensions
 */

/**
 * Copies the asset [assetName] to [dest], creating its parent folders.
 * On failure a partly written [dest] is deleted, so a later start copies it again.
 * @return true when the whole asset was copied
 */
fun AssetManager.copyAssetsFile(assetName: String, dest: File): Boolean {
    return try {
        open(assetName).saveTo(dest.path)
    } catch (e: IOException) {
        // The asset itself could not be opened.
        false
    }
}

/**
 * Writes the whole stream to the file at [path], creating its parent folders, and closes the
 * stream. A partly written file is deleted.
 * @return true only when the whole stream was written
 */
fun InputStream.saveTo(path: String): Boolean {
    val file = File(path)
    return try {
        use { input ->
            file.parentFile?.mkdirs()
            file.outputStream().use { input.copyTo(it) }
        }
        true
    } catch (e: IOException) {
        // A folder that could not be created also ends up here, because opening the output fails.
        file.delete()
        false
    }
}
