/*
 * Checks that the view model's monitor flow emits nothing while the activity is paused and
 * stopped, and emits again after restart and resume. An Unconfined collector on MainScope counts
 * every value, and the counts taken before, during and after the background spell are compared.
 */
package com.torveren.uniscooter

import com.torveren.uniscooter.model.MyViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HeartbeatTest : AppTest() {


    @Test
    fun noMonitorDataWhileInTheBackgroundAndAgainOnReturn() {
        connect("zyd_S10_0002")
        var seen = 0
        // Unconfined runs the collector where the emitter resumes it, so seen already counts a
        // value by the time the test reads it.
        val counting = MainScope().launch(Dispatchers.Unconfined) { MyViewModel.getInstance().monitor.collect { seen++ } }
        idle(3000)
        assertTrue("polls while in front: $seen", seen >= 3)
        // Stops just after a poll was answered, so none is on its way.
        val n = seen
        while (seen == n) idle(10)
        idle(100)
        controller.pause().stop()
        val before = seen
        idle(5000)
        // The app hands on what arrived in the background once it is resumed, so none may have come.
        controller.restart().start().resume()
        assertEquals(before, seen)
        idle(3000)
        assertTrue("polls again: ${seen - before}", seen - before >= 3)
        counting.cancel()
    }
}
