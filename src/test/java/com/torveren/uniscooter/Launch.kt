/*
 * Walks the window's views and those of every showing dialog depth first, printing each non-blank
 * TextView text. A view that is not VISIBLE is skipped together with all its children.
 */
package com.torveren.uniscooter

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The start: does the host's part under Robolectric (App.onCreate, then MainActivity), lets the
 * splash pass and prints the texts of the screen and of any dialog on it. Asserts nothing and is
 * left out of the default test run: `mvn -B -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The host's main loop: time runs for the looper and for the work on other threads.
        repeat(20) {
            // 20 rounds give about two seconds on the looper's clock and two seconds of real time
            // for other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        println("== Screen")
        printTexts(activity.window.decorView)
        // getShownDialogs keeps dialogs shown earlier, so only those still showing are printed.
        for (dialog in ShadowDialog.getShownDialogs().filter(Dialog::isShowing)) {
            println("== Dialog")
            printTexts(dialog.window!!.decorView)
        }
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
