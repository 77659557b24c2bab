/*
 * Checks DBUtils reads on firmware SQLite files, each given by path. The files are the bundled
 * asset copied to the cache directory, a table built inside the test, and files that hold no
 * firmware table.
 */
package com.torveren.library

import android.database.sqlite.SQLiteDatabase
import com.torveren.library.help.DBUtils
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DBUtilsTest {
    private val dir = RuntimeEnvironment.getApplication().cacheDir

    private fun bundled(): String {
        val file = File(dir, "bundled.db3")
        // DBUtils takes a file path, so the asset is first copied out to a file in the cache
        // directory.
        RuntimeEnvironment.getApplication().assets.open("firmwares.db3").use { it.copyTo(file.outputStream()) }
        return file.path
    }

    @Test
    fun theBundledDatabaseHoldsTwoVersionsForEachModelWithTheirImages() {
        val path = bundled()
        assertEquals(8, DBUtils.getFirmwares(path).size)
        assertEquals(listOf("3.0.1", "3.1.0"), DBUtils.getVersions(path, "ZYD012_L12E"))
        assertTrue(String(DBUtils.getImage(path, "HW_UG20", "1.1.0")!!).startsWith("FW|HW_UG20|1.1.0|"))
        assertEquals(null, DBUtils.getImage(path, "HW_UG20", "3.1.0"))
    }

    @Test
    fun versionsSortAsNumbers() {
        val path = File(dir, "own.db3").path
        SQLiteDatabase.openOrCreateDatabase(path, null).use { db ->
            db.execSQL("CREATE TABLE firmware(model TEXT NOT NULL, version TEXT NOT NULL, image BLOB NOT NULL)")
            // The expected order puts 1.10.0 after 1.9.0, which a plain text sort would reverse,
            // and the duplicate 1.9.0 appears only once.
            for (v in listOf("1.10.0", "1.9.0", "1.9.0")) {
                db.execSQL("INSERT INTO firmware VALUES (?, ?, ?)", arrayOf("M", v, byteArrayOf(1)))
            }
        }
        assertEquals(listOf("1.9.0", "1.10.0"), DBUtils.getVersions(path, "M"))
    }

    @Test
    fun aFileThatIsNoFirmwareDatabaseReadsEmptyAndStays() {
        val text = File(dir, "notes.db3").apply { writeText("no database") }
        val other = File(dir, "other.db3").path
        SQLiteDatabase.openOrCreateDatabase(other, null).use { it.execSQL("CREATE TABLE t(x)") }
        // A text file, a database without the firmware table and a path with no file each read as
        // an empty list. Afterwards the text file still exists.
        for (path in listOf(text.path, other, File(dir, "missing.db3").path)) {
            assertEquals(path, emptyList<DBUtils.Firmware>(), DBUtils.getFirmwares(path))
        }
        assertTrue(text.exists())
    }
}
