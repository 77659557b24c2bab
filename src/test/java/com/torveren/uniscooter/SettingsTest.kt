/*
 * Opens Settings for several device models through settings(), which connects, taps Settings and
 * waits a second. It checks that the head light, cruise and units controls reach the scooter
 * object, and which rows each model shows. It also checks that clearing NFC cards depends on the
 * NFC switch, and that Advanced settings is refused while moving and leaves no extra collectors
 * behind.
 */
package com.torveren.uniscooter

import android.view.View
import com.afollestad.materialdialogs.WhichButton
import com.github.iielse.switchbutton.SwitchView
import com.torveren.uniscooter.model.MyViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import scooter.Scooters

class SettingsTest : AppTest() {

    private fun settings(name: String) {
        connect(name)
        tap(R.id.btnSettings)
        idle(1000)
    }

    private fun rowTexts(name: String) = texts(row(name)!!)

    @Test
    fun headLightSwitchAndUnitsChoiceReachTheScooter() {
        settings("zyd_S10_0002")
        val s = Scooters.find("zyd_S10_0002")
        assertFalse(texts().contains("NFC"))
        // The switch is clicked inside its row; the scooter's state is checked after 300 ms, while
        // the switch's shown state is polled with landed.
        row("Head light")!!.findViewById<View>(R.id.sw_item_value).performClick()
        idle(300)
        assertTrue(s.headLight)
        assertTrue(landed { row("Head light")!!.findViewById<SwitchView>(R.id.sw_item_value).isOpened })
        row("Cruise control")!!.findViewById<View>(R.id.sw_item_value).performClick()
        idle(300)
        assertTrue(s.cruise)
        tapText("Units")
        tapText("mph")
        idle(300)
        assertTrue(s.imperial)
        assertTrue(landed { rowTexts("Units") == listOf("Units", "mph") })
    }

    @Test
    fun nfcRowsOnL12ESwitchNfcAndClearCardsOnlyWhileOn() {
        settings("L12E_0003")
        val s = Scooters.find("L12E_0003")
        // L12E_0003 starts with NFC on.
        assertTrue(landed { rowTexts("NFC") == listOf("NFC", "On") })
        tapText("NFC")
        idle(300)
        assertFalse(s.nfcOn)
        assertTrue(landed { rowTexts("NFC") == listOf("NFC", "Off") })
        tapText("Clear NFC card data")
        // With NFC off, clearing only shows a notice and both cards stay.
        assertEquals(listOf("NFC data cannot be cleared while NFC is off", "Confirm"), dialogTexts())
        press(WhichButton.POSITIVE)
        assertEquals(2, s.cards.size)
        tapText("NFC")
        idle(300)
        assertTrue(landed { rowTexts("NFC") == listOf("NFC", "On") })
        tapText("Clear NFC card data")
        // With NFC on, a confirmation comes first; Confirm empties the cards and shows "Done".
        assertEquals(listOf("Clear all NFC card data?", "Confirm", "Cancel"), dialogTexts())
        press(WhichButton.POSITIVE)
        idle(300)
        assertTrue(s.cards.isEmpty())
        assertEquals(listOf("Done", "Confirm"), dialogTexts())
    }

    @Test
    fun y11aShowsNfcButHidesCruiseAndAmbientLight() {
        settings("Y11A_0004")
        assertTrue(texts().containsAll(listOf("NFC", "Clear NFC card data", "Head light")))
        assertFalse(texts().contains("Cruise control") || texts().contains("Ambient light"))
    }

    @Test
    fun advancedSettingsWaitForTheScooterToStop() {
        settings("zyd_S10_0002")
        val s = Scooters.find("zyd_S10_0002")
        s.speed = 12f
        idle(1100)
        tapText("Advanced settings")
        assertEquals(listOf("Please stop the scooter first", "OK"), dialogTexts())
        press(WhichButton.POSITIVE)
        assertEquals("SettingsFragment", screen())
        s.speed = 0f
        idle(1100)
        // Collector count of nfcUseStatus while Settings is shown; after going to Advanced
        // settings and back it must be the same, not grown.
        val collectors = MyViewModel.getInstance().nfcUseStatus.subscriptionCount
        val before = collectors.value
        tapText("Advanced settings")
        assertEquals("AdvSettingsFragment", screen())
        // Back on Settings, its collectors are those of the new view alone.
        activity.navController.popBackStack()
        idle(300)
        assertEquals(before, collectors.value)
    }
}
