/*
 * Taps the Home buttons with a scooter connected and checks both sides: the state of the scooter
 * object from Scooters.find, and the button's text with "*" for selected. It then sets a riding
 * speed to check the gauge and the refused lock. Last, it switches to Y11A_0004 to check that
 * cruise and lock only raise a toast.
 */
package com.torveren.uniscooter

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torveren.uniscooter.widget.DoubleMeter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import scooter.Scooters

class HomeTest : AppTest() {

    /** The button's text, with "*" when it shows selected. */
    private fun shown(id: Int) = find<TextView>(id).let { it.text.toString() + if (it.isSelected) "*" else "" }


    @Test
    fun buttonsSetTheScooterAndShowItsAnswer() {
        connect("zyd_S10_0002")
        val s = Scooters.find("zyd_S10_0002")
        assertEquals("Eco", shown(R.id.btnMode))
        // Each tap moves the mode on from Eco: gear 1 "Slow", then gear 2 "Sport" shown selected,
        // then gear 0 "Eco" again.
        for ((gear, text) in listOf(1 to "Slow", 2 to "Sport*", 0 to "Eco")) {
            tap(R.id.btnMode)
            assertEquals(gear, s.gear)
            assertEquals(text, shown(R.id.btnMode))
        }
        tap(R.id.btnLight); assertTrue(s.headLight); assertEquals("On*", shown(R.id.btnLight))
        tap(R.id.btnLight); assertFalse(s.headLight); assertEquals("Off", shown(R.id.btnLight))
        tap(R.id.btnCruise); assertTrue(s.cruise); assertEquals("On*", shown(R.id.btnCruise))
        tap(R.id.btnCruise); assertFalse(s.cruise); assertEquals("Off", shown(R.id.btnCruise))
        tap(R.id.btnLock); assertTrue(s.lock); assertEquals("Locked*", shown(R.id.btnLock))
        tap(R.id.btnLock); assertFalse(s.lock); assertEquals("Unlocked", shown(R.id.btnLock))

        // Riding: the gauge follows, and the lock button does nothing.
        tap(R.id.btnLock)
        s.speed = 12f
        s.battery = 55f
        idle(1500)
        val gauge = find<DoubleMeter>(R.id.gauge)
        assertEquals(12f, gauge.mValue, 0.01f)
        assertEquals(55f, gauge.mSecondValue, 0.01f)
        tap(R.id.btnLock)
        assertTrue(s.lock)

        // Y11A has no cruise or lock: the app says so and sends nothing.
        s.speed = 0f
        tap(R.id.btnBle)
        scan()
        // Index 3 is Y11A_0004 in the list's order; scrolling lays its row out so tapText can find
        // it.
        dialog()!!.findViewById<RecyclerView>(R.id.recycler_view_devices).scrollToPosition(3)
        idle()
        tapText("Y11A_0004")
        idle(2000)
        val y = Scooters.find("Y11A_0004")
        assertTrue(texts().contains("Y11A_0004"))
        for (id in listOf(R.id.btnCruise, R.id.btnLock)) {
            // Reset before each tap so the latest toast is that tap's own, whose view must hold
            // exactly the one message.
            ShadowToast.reset()
            tap(id)
            assertEquals(listOf(app.getString(R.string.your_car_no_function)), ShadowToast.getLatestToast()?.view?.let { texts(it) })
        }
        assertFalse(y.cruise || y.lock)
    }
}
