/*
 * Opens the device dialog by scanning and checks its rows. It then pulls a refresh: the list is
 * empty while refreshing, and full again once the refresh ends and the state returns to None.
 */
package com.torveren.uniscooter

import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowChoreographer

class ScanTest : AppTest() {

    private fun list() = dialog()!!.findViewById<RecyclerView>(R.id.recycler_view_devices)

    /** The texts of every row, each scrolled into view, once the list's diffs (worked out off the main thread) landed. */
    private fun rows(): List<String> {
        Thread.sleep(50)
        idle(0)
        // Rows are recycled, so each position is scrolled to and read on its own; the view holder
        // is null until the row is laid out.
        return (0 until list().adapter!!.itemCount).flatMap {
            list().scrollToPosition(it)
            idle(20)
            texts(list().findViewHolderForAdapterPosition(it)!!.itemView)
        }
    }

    /**
     * Name, address and signal for each of the five devices.
     */
    private val all = listOf(
        "hw_ug_7F21", "D0:4A:7F:21:00:01", "-58dBm", "zyd_S10_0002", "D0:4A:00:00:00:02", "-66dBm",
        "L12E_0003", "D0:4A:00:00:00:03", "-71dBm", "Y11A_0004", "D0:4A:00:00:00:04", "-79dBm",
        "BT_Speaker_05", "3C:22:5B:00:00:05", "-62dBm"
    )

    @Test
    fun theDeviceListFillsFromAScanAndARefreshScansAgain() {
        scan()
        assertEquals("Available devices", dialogTexts().first())
        assertEquals(all, rows())
        // Frames then run only as idle() moves the clock, so the refresh can be followed step by step.
        ShadowChoreographer.setPaused(true)
        val srl = dialog()!!.findViewById<SmartRefreshLayout>(R.id.srl)
        srl.autoRefresh()
        var n = 0
        // Steps 10 ms until Refreshing, at most 100 times, so a refresh that never starts fails at
        // the next assert rather than looping.
        while (srl.state != RefreshState.Refreshing && n++ < 100) idle(10)
        assertEquals(emptyList<String>(), rows())
        idle(4000)
        assertEquals(all, rows())
        assertEquals(RefreshState.None, srl.state)
    }
}
