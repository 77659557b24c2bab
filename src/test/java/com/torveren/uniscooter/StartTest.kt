/*
 * Checks the first start: the firmware database file is non-empty, Home is shown, and App.instance
 * gives the same strings. A second App.onCreate must keep an existing database file.
 */
package com.torveren.uniscooter

import com.torveren.uniscooter.widget.FileHelper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun firstStartCopiesTheDatabaseAndTheSplashGivesWayToHome() {
        val db = File(FileHelper.getFilePath(app, "/database/", "firmwares.db3"))
        assertTrue(db.length() > 0)
        assertEquals("HomeFragment", screen())
        assertEquals(app.getString(R.string.app_name), App.instance.getString(R.string.app_name))
        assertTrue(texts().containsAll(listOf("Disconnected", "Settings", "Details")))
        // The file gets text no database would hold, so reading it back unchanged proves the copy
        // was skipped.
        db.writeText("the rider's own")
        app.onCreate()
        assertEquals("the rider's own", db.readText())
    }
}
