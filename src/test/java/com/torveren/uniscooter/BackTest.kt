/*
 * Sends the back key to MainActivity. The test checks that Home shows the exit tip, that back from
 * Settings returns to Home, and that the activity never finishes.
 */
package com.torveren.uniscooter

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BackTest : AppTest() {

    private fun back() {
        // Calls onKeyDown directly, so only the activity's own key handling runs.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle()
    }

    @Test
    fun backOnHomeShowsTheExitTipAndBackElsewhereReturnsHome() {
        val tip = activity.getString(R.string.exit_tips)
        assertFalse(texts().contains(tip))
        back()
        assertTrue(texts().contains(tip))
        assertFalse(activity.isFinishing)
        tap(R.id.btnSettings)
        assertEquals("SettingsFragment", screen())
        back()
        assertEquals("HomeFragment", screen())
        assertFalse(activity.isFinishing)
    }
}
