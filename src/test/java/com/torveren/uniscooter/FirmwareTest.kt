/*
 * Updates L12E_0003 from firmware 3.0.1 to 3.1.0 through the Firmware update screen. The test
 * checks the progress texts, the success dialog, the return to Home and the scooter's new
 * firmware.
 */
package com.torveren.uniscooter

import android.widget.TextView
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import scooter.Scooters

class FirmwareTest : AppTest() {

    @Test
    fun updateToTheChosenVersionShowsCoresPercentAndReturnsHome() {
        connect("L12E_0003")
        tap(R.id.btnSettings)
        tapText("Firmware update")
        val rows = listOf("Model", "Firmware", "Available version")
        // The rows fill in only after the device's data arrives, so the check is polled.
        assertTrue(landed { rows.map { row(it)?.let(::texts) } == listOf(listOf("Model", "ZYD012_L12E"), listOf("Firmware", "3.0.1"), listOf("Available version", "3.0.1")) })
        tapText("Available version")
        tapText("3.1.0")
        assertTrue(landed { row("Available version")?.let(::texts) == listOf("Available version", "3.1.0") })
        tap(R.id.btnUpdate)
        dialog()!!.getActionButton(WhichButton.POSITIVE).performClick()
        val wave = dialog()!!.findViewById<TextView>(R.id.wlv_progress)
        val seen = mutableListOf<String>()
        // Sixty 10 ms steps record a text only when it differs from the last one, so the list
        // holds each distinct percent in order.
        repeat(60) { idle(10); wave.text.toString().let { if (it != seen.lastOrNull()) seen += it } }
        assertEquals(listOf("0%", "12%", "25%", "37%", "50%", "62%", "75%", "87%", "100%"), seen)
        assertEquals(listOf("Firmware update", "The update succeeded", "OK"), dialogTexts())
        press(WhichButton.POSITIVE)
        assertEquals("HomeFragment", screen())
        assertEquals("3.1.0", Scooters.find("L12E_0003").firmware)
    }
}
