/*
 * Changes the password of hw_ug_7F21 from 123456 to 654321 through the settings form. It checks
 * the field errors and the confirm button's enabled state as the fields change. It then reconnects
 * with the old password, gets the wrong-password prompt, and connects by entering the new one.
 */
package com.torveren.uniscooter

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.input.getInputField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import scooter.Scooters

class PasswordTest : AppTest() {

    @Test
    fun changedPasswordIsTheOneTheNextConnectionNeeds() {
        connect("hw_ug_7F21", "123456")
        tap(R.id.btnSettings)
        tapText("Change password")
        val (old, new, again) = listOf(R.id.etOldPassword, R.id.etNewPassword, R.id.etConfirmPassword).map { find<EditText>(it) }
        val ok = { find<View>(R.id.btnConfirm).isEnabled }
        // All three fields are filled with a wrong old password: the old field shows the error and
        // confirm stays off. Fixing the old password clears the error.
        old.setText("111111")
        new.setText("654321")
        again.setText("654321")
        assertEquals("The old password is wrong", old.error?.toString())
        assertFalse(ok())
        old.setText("123456")
        assertNull(old.error)
        assertTrue(ok())
        again.setText("654320")
        assertEquals("The passwords do not match", again.error?.toString())
        assertFalse(ok())
        again.setText("654321")
        assertTrue(ok())
        tap(R.id.btnConfirm)
        idle(300)
        // The scooter object itself now holds the new password.
        assertEquals("654321", Scooters.find("hw_ug_7F21").password)
        assertEquals(listOf("Change password", "The password was changed", "OK"), dialogTexts())
        press(WhichButton.POSITIVE)
        // Two back key presses lead to the screen with btnBle.
        repeat(2) { activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        idle()
        tap(R.id.btnBle)
        connect("hw_ug_7F21", "123456")
        assertEquals(listOf("Wrong password", "OK", "Cancel"), dialogTexts())
        press(WhichButton.POSITIVE)
        dialog()!!.getInputField().setText("654321")
        press(WhichButton.POSITIVE)
        idle(2000)
        assertTrue(texts().containsAll(listOf("hw_ug_7F21", "Connected")))
    }
}
