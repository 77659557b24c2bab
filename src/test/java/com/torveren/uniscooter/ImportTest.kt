/*
 * Opens files through an ACTION_VIEW intent to replace the firmware database, with a confirmation
 * dialog for each. A .db3 is checked before it replaces the stored file, and a zip must contain
 * firmwares.db3. A missing or corrupt file leaves the stored bytes unchanged. Inputs are built in
 * a temporary folder from the bundled asset cut down to its L12E rows, so a successful replacement
 * differs from the original.
 */
package com.torveren.uniscooter

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import com.afollestad.materialdialogs.WhichButton
import com.torveren.library.help.DBUtils
import com.torveren.uniscooter.widget.FileHelper
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.shadows.ShadowToast

class ImportTest : AppTest() {
    @get:Rule val tmp = TemporaryFolder()

    private val db get() = FileHelper.getFilePath(app, "/database/", "firmwares.db3")

    /** The bundled database with the L12E rows only. */
    private fun l12e(): File = tmp.newFile("fw.db3").also { f ->
        app.assets.open("firmwares.db3").use { i -> f.outputStream().use { i.copyTo(it) } }
        // Keeps only rows whose model is ZYD012_L12E; two remain, as the first test asserts.
        SQLiteDatabase.openDatabase(f.path, null, SQLiteDatabase.OPEN_READWRITE).use { it.execSQL("DELETE FROM firmware WHERE model <> 'ZYD012_L12E'") }
    }

    private fun view(file: File) {
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.fromFile(file)))
        idle()
    }

    /** ToastUtils puts its text in the toast's own view. */
    private fun toast() = texts(ShadowToast.getLatestToast().view!!).single()

    private fun zip(name: String, entry: String, data: ByteArray) = tmp.newFile(name).also { f ->
        ZipOutputStream(f.outputStream()).use { it.putNextEntry(ZipEntry(entry)); it.write(data) }
    }

    @Test
    fun db3IsCheckedBeforeItReplacesTheDatabase() {
        val before = File(db).readBytes()
        // Plain text with a .db3 name still gets the confirmation; it is rejected only after Yes,
        // and the stored file stays untouched.
        view(tmp.newFile("bad.db3").apply { writeText("not a database") })
        assertEquals(listOf("Replace firmware database", "Replace the firmware database with the opened file?", "Yes", "No"), dialogTexts())
        press(WhichButton.POSITIVE)
        assertEquals("The firmware database could not be replaced", toast())
        assertArrayEquals(before, File(db).readBytes())
        val good = l12e()
        view(good)
        press(WhichButton.POSITIVE)
        assertEquals("The firmware database was replaced", toast())
        // The firmware list matches the opened file's, so the cut-down copy took the original's
        // place.
        assertEquals(DBUtils.getFirmwares(good.path), DBUtils.getFirmwares(db))
        assertEquals(2, DBUtils.getFirmwares(db).size)
    }

    @Test
    fun zipMustHoldAFirmwaresDb3() {
        view(zip("other.zip", "readme.txt", "hello".toByteArray()))
        assertEquals("The file could not be loaded", toast())
        val good = l12e()
        view(zip("fw.zip", "firmwares.db3", good.readBytes()))
        press(WhichButton.POSITIVE)
        assertEquals("The firmware database was replaced", toast())
        assertEquals(DBUtils.getFirmwares(good.path), DBUtils.getFirmwares(db))
    }

    @Test
    fun filesThatCannotBeReadLeaveTheDatabase() {
        val before = File(db).readBytes()
        val gone = l12e()
        val data = gone.readBytes()
        view(gone)
        // Deleted after the prompt is shown and before Yes, so reading fails only when the import
        // runs.
        gone.delete()
        press(WhichButton.POSITIVE)
        assertArrayEquals(before, File(db).readBytes())
        // A zip that lists firmwares.db3 but whose data is broken.
        val broken = zip("broken.zip", "firmwares.db3", data)
        // A zip entry's local header is 30 fixed bytes followed by its name, so with this single
        // entry at the start of the file its data begins at 30 + 13 = 43.
        val start = 30 + "firmwares.db3".length
        val size = ZipFile(broken).use { it.getEntry("firmwares.db3").compressedSize.toInt() }
        // Writing 0xFF over just the compressed bytes keeps the headers and central directory, so
        // the zip still lists the entry but its data no longer inflates.
        broken.writeBytes(broken.readBytes().apply { fill(-1, start, start + size) })
        view(broken)
        press(WhichButton.POSITIVE)
        assertEquals("The firmware database could not be replaced", toast())
        assertArrayEquals(before, File(db).readBytes())
        // The failed import leaves no temp2021.zip in the database folder.
        assertFalse(File(FileHelper.getFilePath(app, "/database/", "temp2021.zip")).exists())
    }
}
