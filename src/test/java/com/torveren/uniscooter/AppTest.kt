/*
 * Base class for the app's UI tests. Before each test it resets Scooters and Core, grants the
 * location and Bluetooth permissions, turns location on, starts MainActivity and waits out the
 * splash. The helpers then act on what is on screen. idle advances the main looper, landed polls a
 * condition in real time, and texts and findText walk the view tree. tapText, press and connect
 * click through screens and dialogs. Every helper that acts ends with idle, so the next step sees
 * its result.
 */
package com.torveren.uniscooter

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.navigation.fragment.FragmentNavigator
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.chad.library.adapter.base.BaseBinderAdapter
import com.torveren.library.Core
import com.torveren.library.bean.MyBleDevice
import com.torveren.uniscooter.widget.DataUtils
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import scooter.Scooters

/**
 * Starts the app as Android would (App, then MainActivity) with the scooter stand-in behind Core,
 * and drives it as a user: taps, texts, dialogs. Each test class runs in its own JVM (pom.xml), as
 * the app's singletons live for the process; tests of one class share them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp") // room for every settings row
abstract class AppTest {
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    val app: App get() = RuntimeEnvironment.getApplication() as App

    /** False for a test of the policy dialog itself; the others start past it. */
    open val acceptsPolicy = true

    @Before
    fun startApp() {
        Scooters.reset()
        // Core lives as long as the process, so a connection left over from an earlier test is
        // dropped first.
        Core.instance.disconnect()
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
        )
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // setup runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The splash lasts a second of real time on a phone, while the stored settings are read.
        runBlocking { DataUtils.readDataBool(booleanPreferencesKey("isShowPolicy"), true).first() }
        // A real-time pause for work on other threads, then looper time for the splash's delayed
        // steps.
        Thread.sleep(200)
        idle(1500)
        // On a phone Home resumes again after the permission request; here they are granted.
        controller.pause().resume()
        idle()
        if (acceptsPolicy) acceptPolicy()
    }

    /** Runs the main looper [ms] on, letting the lists' diffs (made on other threads) land. */
    fun idle(ms: Long = 200) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        // A diff computed off the main thread posts its result after idleFor has returned, so
        // three short sleeps, each followed by idle, pick those posts up.
        repeat(3) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Waits in real time, for work off the main thread, until [check] holds. */
    fun landed(check: () -> Boolean): Boolean {
        // Tries up to 50 times with 20 ms between tries, about a second in all, then checks once
        // more.
        repeat(50) { if (check()) return true; Thread.sleep(20); idle(0) }
        return check()
    }

    /** The visible texts under [view], in screen order. */
    fun texts(view: View = activity.window.decorView): List<String> {
        // An invisible or gone view hides its whole subtree, while a blank text is simply skipped.
        // Parents come before their children, and children follow in child order.
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()
        return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
    }

    /** The dialog on top, if one is showing. */
    fun dialog(): MaterialDialog? = ShadowDialog.getShownDialogs().lastOrNull(Dialog::isShowing) as MaterialDialog?

    fun dialogTexts(): List<String> = dialog()?.let { texts(it.window!!.decorView) } ?: emptyList()

    fun <T : View> find(id: Int): T = activity.findViewById(id)

    fun tap(id: Int) {
        find<View>(id).performClick()
        idle()
    }

    /** Taps the view showing [text] in the top dialog or on screen (or its row in a list). */
    fun tapText(text: String) {
        val root = dialog()?.window?.decorView ?: activity.window.decorView
        // Falls back to the activity when the dialog lacks the text, and fails with the texts of
        // both.
        val view = findText(root, text) ?: findText(activity.window.decorView, text)
            ?: error("no \"$text\" in ${dialogTexts()} / ${texts()}")
        var v: View = view
        // Climbs to the nearest ancestor with a click listener, but stops at a list row, the
        // direct child of a RecyclerView.
        while (!v.hasOnClickListeners() && v.parent is View && (v.parent as View).parent !is RecyclerView) v = v.parent as View
        // Then goes one step further up, so a text inside a row that has no listener clicks the
        // row itself.
        if (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
        idle()
    }

    private fun findText(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    /** The row of a list on screen whose first text is [name]. */
    fun row(name: String, v: View = activity.window.decorView): View? = when (v) {
        is RecyclerView -> (0 until v.childCount).map(v::getChildAt).firstOrNull { texts(it).firstOrNull() == name }
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { row(name, v.getChildAt(it)) }
        else -> null
    }

    /**
     * The class name of the current navigation destination without its package, for example
     * HomeFragment.
     */
    fun screen() = (activity.navController.currentDestination as FragmentNavigator.Destination).className.substringAfterLast('.')

    fun press(button: WhichButton) {
        dialog()!!.getActionButton(button).performClick()
        idle()
    }

    /** Accepts the privacy policy when its dialog shows. */
    fun acceptPolicy() {
        // When no dialog or no accept button is showing, this only idles.
        dialog()?.findViewById<View>(R.id.btnAccept)?.performClick()
        idle()
    }

    /** Opens the device list from Home and waits for the scan to find the devices. */
    fun scan() {
        tap(R.id.btnBle)
        idle(3500)
    }

    /** Connects to the scooter [name] from the device list, typing [pwd] when it asks for one. */
    fun connect(name: String, pwd: String = "") {
        scan()
        val rv = dialog()!!.findViewById<RecyclerView>(R.id.recycler_view_devices)
        val names = { (rv.adapter as BaseBinderAdapter).data.map { (it as MyBleDevice).name } }
        landed { name in names() }
        // The device list can be longer than the dialog, so the row is scrolled into view before
        // its text is tapped.
        rv.scrollToPosition(names().indexOf(name))
        idle()
        tapText(name)
        idle(500)
        // An empty pwd skips the prompt, for devices that connect without one.
        if (pwd.isNotEmpty()) {
            dialog()!!.getInputField().setText(pwd)
            press(WhichButton.POSITIVE)
        }
        idle(2000)
    }
}
