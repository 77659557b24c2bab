/*
 * Answers three read-only queries against the firmware SQLite file named by a path: all rows, one
 * model's versions, and one image. Each query goes through read, which checks that the file
 * exists, opens it read-only with a handler that keeps corrupt files, runs the query and closes
 * the database, turning an SQLite error into the given empty value. Core calls getVersions after
 * an ESC info answer and getImage when an update starts.
 */
package com.torveren.library.help

import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import java.io.File

/**
 *Description: Reads the firmware database, an SQLite file with one table
 * firmware(model TEXT NOT NULL, version TEXT NOT NULL, image BLOB NOT NULL).
 * Each call opens the file read-only and closes it again; a missing or unreadable file, or one
 * without that table, reads as empty.
 */
object DBUtils {

    /** One row of the firmware table, without its image. */
    data class Firmware(val model: String, val version: String)

    /** Keeps a corrupt file: the default handler would delete it. */
    private val keepFile = DatabaseErrorHandler { }

    /** Every row, in table order; empty when the file is no firmware database. */
    fun getFirmwares(dbPath: String): List<Firmware> = read(dbPath, emptyList()) { db ->
        db.rawQuery("SELECT model, version FROM firmware ORDER BY rowid", null).use { c ->
            val list = ArrayList<Firmware>(c.count)
            while (c.moveToNext()) {
                // A foreign file may lack the NOT NULL constraints; such rows are skipped.
                list += Firmware(c.getString(0) ?: continue, c.getString(1) ?: continue)
            }
            list
        }
    }

    /** The versions of [model], lowest first, each once; "1.10.0" sorts after "1.9.0". */
    fun getVersions(dbPath: String, model: String): List<String> = read(dbPath, emptyList()) { db ->
        db.rawQuery("SELECT DISTINCT version FROM firmware WHERE model = ?", arrayOf(model)).use { c ->
            val list = ArrayList<String>(c.count)
            // DISTINCT already removes repeats; null versions from a foreign file are skipped.
            while (c.moveToNext()) list += c.getString(0) ?: continue
            // Sorting happens here rather than in SQL because text order would put 1.10.0 before
            // 1.9.0.
            list.sortedWith(::compareVersions)
        }
    }

    /** The image of [model] at [version], or null when the database holds none. */
    fun getImage(dbPath: String, model: String, version: String): ByteArray? = read(dbPath, null) { db ->
        db.rawQuery(
            "SELECT image FROM firmware WHERE model = ? AND version = ? ORDER BY rowid LIMIT 1",
            arrayOf(model, version)
        ).use { c -> if (c.moveToFirst()) c.getBlob(0) else null }
    }

    /** Runs [block] on the database at [dbPath] opened read-only; [empty] when that fails. */
    private inline fun <T> read(dbPath: String, empty: T, block: (SQLiteDatabase) -> T): T {
        // A missing path, or a directory, returns the empty value without trying to open it.
        if (!File(dbPath).isFile) return empty
        return try {
            SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY, keepFile)
                .use(block)
        } catch (e: SQLiteException) {
            // Not an SQLite file, no firmware table, or a column of another type.
            empty
        }
    }

    /** Compares dotted versions part by part, numerically where both parts are numbers. */
    private fun compareVersions(a: String, b: String): Int {
        val pa = a.split('.')
        val pb = b.split('.')
        for (i in 0 until minOf(pa.size, pb.size)) {
            val na = pa[i].toIntOrNull()
            val nb = pb[i].toIntOrNull()
            // A non-numeric part on either side falls back to text order, so "1.10" sorts before
            // "1.2b".
            val r = if (na != null && nb != null) na.compareTo(nb) else pa[i].compareTo(pb[i])
            if (r != 0) return r
        }
        // When one version is a prefix of the other, the shorter sorts first, so 1.2 comes before
        // 1.2.0.
        return pa.size.compareTo(pb.size)
    }
}
