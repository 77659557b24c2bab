/*
 * Connects to named devices through the device list and checks the dialogs and status texts shown
 * for each outcome. The cases are a device that is not a scooter, a device that connects with no
 * prompt, an unanswered password, and the full password flow of hw_ug_7F21 with its stored
 * reconnect. The tests run in name order and share the process's singletons.
 */
package com.torveren.uniscooter

import android.app.Dialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.torveren.library.bean.ConnectInfo
import com.torveren.uniscooter.model.MyViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import scooter.Scooters

/** By name: the hw_ug connect stores its password, so it runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ConnectTest : AppTest() {

    /** DialogManager keeps its dialogs for the JVM: one left open would be closed in the next test. */
    @After
    fun closeDialogs() = ShadowDialog.getShownDialogs().filter(Dialog::isShowing).forEach(Dialog::dismiss)

    private val tips = "The password is 6 digits"

    /** Types [pwd] into the password prompt; the input's error and whether OK is enabled. */
    private fun type(pwd: String): Pair<String?, Boolean> {
        val d = dialog()!!
        assertEquals("Enter the password", dialogTexts().first())
        d.getInputField().setText(pwd)
        // Pairs the input's error text, which is null when the input is accepted, with whether the
        // OK button is enabled.
        return d.getInputField().error?.toString() to d.getActionButton(WhichButton.POSITIVE).isEnabled
    }

    @Test
    fun aSpeakerThatIsNoScooterEndsInTheConnectFailedDialog() {
        connect("BT_Speaker_05")
        assertEquals(listOf("This device is not a supported scooter", "OK"), dialogTexts())
        assertTrue(texts().contains("Disconnected"))
    }

    @Test
    fun aZydDeviceConnectsWithoutAPrompt() {
        connect("zyd_S10_0002")
        assertNull(dialog())
        assertTrue(texts().containsAll(listOf("zyd_S10_0002", "Connected")))
    }

    @Test
    fun anUnansweredPasswordGivesTheTimeoutDialogWhoseOkAsksAgain() {
        Scooters.find("hw_ug_7F21").ignoresPassword = true
        connect("hw_ug_7F21", "123456")
        // Together with the waits inside connect and press, about 5.7 s of looper time pass after
        // the password is sent.
        idle(3500)
        assertEquals("The password check timed out", dialogTexts().first())
        press(WhichButton.POSITIVE)
        assertEquals("Enter the password", dialogTexts().first())
        assertTrue(texts().contains("Disconnected"))
    }

    @Test
    fun hwUgTakesSixDigitsRetriesAWrongOneConnectsDisconnectsAndReconnectsWithTheStoredOne() {
        scan()
        tapText("hw_ug_7F21")
        idle(500)
        // Letters and seven digits both show the tip and keep OK disabled; six digits clear the
        // error and enable it.
        assertEquals(tips to false, type("12a456"))
        assertEquals(tips to false, type("1234567"))
        assertEquals(null to true, type("000000"))
        press(WhichButton.POSITIVE)
        idle(1000)
        assertEquals("Wrong password", dialogTexts().first())
        // OK on the wrong-password dialog brings the prompt back for another try.
        press(WhichButton.POSITIVE)
        type("123456")
        press(WhichButton.POSITIVE)
        idle(2000)
        assertNull(dialog())
        assertTrue(texts().containsAll(listOf("hw_ug_7F21", "Connected")))

        // Tapping the Bluetooth button while connected disconnects the device.
        tap(R.id.btnBle)
        assertFalse(texts().contains("hw_ug_7F21"))
        assertTrue(texts().contains("Disconnected"))
        // No pwd is typed here, so a connect without a prompt shows that the password was kept.
        connect("hw_ug_7F21")
        assertNull(dialog())
        assertTrue(texts().containsAll(listOf("hw_ug_7F21", "Connected")))

        // The device saved as LastConnect comes back on the next start.
        MyViewModel.getInstance().lastConnect = ConnectInfo()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(landed { MyViewModel.getInstance().lastConnect == ConnectInfo("hw_ug_7F21", Scooters.find("hw_ug_7F21").address, "123456") })
    }
}
