/*
 * Goes through the Advanced settings screen as a user would. It opens the screen from Settings,
 * drags the first row's seek bar and picks a speed limit on a wheel dialog. It then checks the
 * values Scooters recorded and the rows the list shows. settle adds a real-time wait to the looper
 * time because the lists compute their updates off the main thread.
 */
package com.torveren.uniscooter

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.aigestudio.wheelpicker.WheelPicker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import scooter.Scooters

class AdvSettingsTest : AppTest() {


    /** idle(ms), then lets the lists' diffs, which run off the main thread, land. */
    private fun settle(ms: Long) {
        idle(ms)
        Thread.sleep(300)
        idle()
    }

    /** Settings -> Advanced settings, the row scrolled into view. */
    private fun openAdvanced() {
        // Advanced settings is the last row, so the list scrolls to its end before the text is
        // looked up.
        find<RecyclerView>(R.id.rvSettings).run { scrollToPosition(adapter!!.itemCount - 1) }
        idle()
        tapText(app.getString(R.string.adv_settings))
        settle(1000)
    }

    /** Drags the seek bar of the first row to the step of [value] in 1..10. */
    private fun drag(value: Int) {
        val bar = find<RecyclerView>(R.id.rvAdvSettings).getChildAt(0).findViewById<SeekBar>(R.id.my_seekbar)
        // The track lies between the paddings, and its 10 steps have 9 gaps between them; value 7
        // lands at paddingLeft plus 6/9 of the track width.
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * (value - 1) / 9f
        val t = SystemClock.uptimeMillis()
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to x, MotionEvent.ACTION_UP to x)) {
            // All three events share one timestamp, and the press starts at x 0, so the move
            // carries the thumb from the left edge to x.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at, bar.height / 2f, 0))
        }
        settle(2000)
    }

    /** Picks [index] on the speed limit's wheel and confirms. */
    private fun pickLimit(index: Int) {
        tapText(app.getString(R.string.speed_limit))
        dialog()!!.findViewById<WheelPicker>(R.id.wheel_picker).value = index
        dialog()!!.findViewById<View>(R.id.btn_ok).performClick()
        settle(500)
    }

    @Test
    fun slidersAndSpeedLimitSetTheScooter() {
        connect("zyd_S10_0002")
        val s = Scooters.find("zyd_S10_0002")
        tap(R.id.btnSettings)
        openAdvanced()
        drag(7)
        assertEquals(7, s.throttleResponse)
        // Sent once: the rows rebound from the scooter's answer and polls send nothing.
        assertEquals(1, ShadowLog.getLogsForTag("Core").count { it.msg.startsWith("-> A5 14 02 05") })
        pickLimit(30)
        assertEquals(30, s.speedLimit)
        val rows = listOf("Throttle response", "7", "Brake response", "5", "Speed limit", "30KPH")
        assertEquals(rows, texts(find(R.id.rvAdvSettings)))

        // In mph the wheel's index is converted back to km/h: 5 gives 8, bumped to 9.
        activity.navController.popBackStack()
        s.imperial = true
        idle(2000)
        openAdvanced()
        pickLimit(5)
        assertEquals(9, s.speedLimit)
    }
}
