package com.torveren.uniscooter

import android.view.View
import android.view.ViewGroup
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.navigation.fragment.FragmentNavigator
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.input.getInputField
import com.chad.library.adapter.base.BaseBinderAdapter
import com.torveren.library.Core
import com.torveren.library.bean.MyBleDevice
import com.torveren.uniscooter.widget.DataUtils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.robolectric.annotation.Config

/** AppTest for several tests in one JVM, and for work the app does off the main thread (DataStore, list diffs). */
@Config(qualifiers = "h1000dp") // room for every settings row
abstract class UserTest : AppTest() {

    /** Drops a link an earlier test left; lets Home see its policy flag (read on an IO thread) and accepts the policy if due. */
    @Before
    fun home() {
        Core.instance.disconnect()
        runBlocking { DataUtils.readDataBool(booleanPreferencesKey("isShowPolicy"), true).first() }
        Thread.sleep(200)
        controller.pause().resume()
        idle()
        if (dialog()?.findViewById<View>(R.id.btnAccept) != null) acceptPolicy()
    }

    /** Lists are diffed on a background thread: waits in real time until [check] holds. */
    fun landed(check: () -> Boolean): Boolean {
        repeat(50) { if (check()) return true; Thread.sleep(20); idle(0) }
        return check()
    }

    /** Like connect(), waiting for the device list and scrolling to [name]. */
    fun open(name: String, pwd: String = "") {
        scan()
        val rv = dialog()!!.findViewById<RecyclerView>(R.id.recycler_view_devices)
        val data = { (rv.adapter as BaseBinderAdapter).data.map { (it as MyBleDevice).name } }
        landed { name in data() }
        rv.scrollToPosition(data().indexOf(name))
        idle()
        tapText(name)
        idle(500)
        if (pwd.isNotEmpty()) {
            dialog()!!.getInputField().setText(pwd)
            press(WhichButton.POSITIVE)
        }
        idle(2000)
    }

    /** The row of a list on screen whose first text is [name]. */
    fun row(name: String, v: View = activity.window.decorView): View? = when (v) {
        is RecyclerView -> (0 until v.childCount).map(v::getChildAt).firstOrNull { texts(it).firstOrNull() == name }
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { row(name, v.getChildAt(it)) }
        else -> null
    }

    fun screen() = (activity.navController.currentDestination as FragmentNavigator.Destination).className.substringAfterLast('.')
}
