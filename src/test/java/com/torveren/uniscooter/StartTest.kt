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
        assertEquals("HomeFragment", activity.navController.currentDestination!!.let { (it as androidx.navigation.fragment.FragmentNavigator.Destination).className.substringAfterLast('.') })
        assertTrue(texts().containsAll(listOf("Disconnected", "Settings", "Details")))
    }
}
