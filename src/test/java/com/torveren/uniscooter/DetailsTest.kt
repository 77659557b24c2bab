/*
 * Opens Details on a connected scooter and compares its name and value rows, first in metric units
 * and then after the scooter switches to imperial.
 */
package com.torveren.uniscooter

import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import scooter.Scooters

class DetailsTest : AppTest() {


    /** Each Details row's name to its value, scrolling the list to see them all. */
    private fun rows(): Map<String, String> {
        Thread.sleep(300) // the list's diff runs off the main thread
        val list = find<RecyclerView>(R.id.rvDetails)
        // The first and last positions together cover the whole list, and toMap merges rows seen
        // at both.
        return listOf(0, list.adapter!!.itemCount - 1).flatMap { pos ->
            list.scrollToPosition(pos)
            idle()
            // The texts alternate between name and value; a name with no value text pairs with an
            // empty string.
            texts(list).chunked(2).map { it[0] to it.getOrElse(1) { "" } }
        }.toMap()
    }

    @Test
    fun readingsShowWithTheirUnitsAndFollowTheImperialSwitch() {
        connect("zyd_S10_0002")
        tap(R.id.btnDetails)
        idle(1000)
        val metric = mapOf(
            "Battery" to "74.0%", "Speed" to "0.0km/h", "Voltage" to "39.6V", "Current" to "0.2A",
            "Power" to "7.0W", "Controller temperature" to "25°C", "Motor temperature" to "25°C",
            "Trip" to "0.0km", "Total distance" to "56.7km"
        )
        assertEquals(metric, rows().filterKeys { it in metric })
        Scooters.find("zyd_S10_0002").imperial = true
        idle(2000)
        // Only the speed and distance rows change unit; for example, 56.7 km shows as 35.23 miles.
        val imperial = metric + mapOf("Speed" to "0.0mph", "Trip" to "0.0miles", "Total distance" to "35.23miles")
        assertEquals(imperial, rows().filterKeys { it in metric })
    }
}
