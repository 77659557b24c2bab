package com.torveren.uniscooter

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import java.time.Duration
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import scooter.Scooters

/**
 * Starts the app as Android would (App, then MainActivity) with the scooter stand-in behind Core,
 * and drives it as a user: taps, texts, dialogs. Each test class runs in its own JVM (pom.xml), as
 * the app's singletons live for the process.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun startApp() {
        Scooters.reset()
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
        )
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(1500)
    }

    fun idle(ms: Long = 200) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The visible texts under [view], in screen order. */
    fun texts(view: View = activity.window.decorView): List<String> {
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

    /** Taps the view showing [text] on screen or in the top dialog (or its row in a list). */
    fun tapText(text: String) {
        val root = dialog()?.window?.decorView ?: activity.window.decorView
        val view = findText(root, text) ?: findText(activity.window.decorView, text)
            ?: error("no \"$text\" in ${dialogTexts()} / ${texts()}")
        var v: View = view
        while (!v.hasOnClickListeners() && v.parent is View && (v.parent as View).parent !is RecyclerView) v = v.parent as View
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

    fun press(button: WhichButton) {
        dialog()!!.getActionButton(button).performClick()
        idle()
    }

    fun acceptPolicy() {
        dialog()!!.findViewById<View>(R.id.btnAccept).performClick()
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
        tapText(name)
        idle(500)
        if (pwd.isNotEmpty()) {
            dialog()!!.getInputField().setText(pwd)
            press(WhichButton.POSITIVE)
            idle(500)
        }
        idle(1500)
    }
}
