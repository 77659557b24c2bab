/*
 * Drives the Core singleton directly against Scooters and records each listener callback in heard,
 * in arrival order. Before each test, Scooters is reset and a fresh listener is installed. The
 * test then connects to a scooter by name and advances the main looper in virtual time so that
 * Core's timed work runs. Assertions read the last recorded value of one type, the error strings,
 * or the state kept on the scooter found by name.
 */
package com.torveren.library

import android.os.Looper
import com.torveren.library.bean.BaseParams
import com.torveren.library.bean.ConnectInfo
import com.torveren.library.bean.FullAdvParams
import com.torveren.library.bean.Monitor
import com.torveren.library.myenum.ConnectStatus
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import scooter.Scooters

/** Core's frames and its answers to what the scooter reports, heard as the app hears them. */
@RunWith(RobolectricTestRunner::class)
class CoreTest {
    private val heard = mutableListOf<Any>()
    /**
     * Core.instance is shared by every test, so listen replaces its listener before each one.
     */
    private val core = Core.instance

    @Before
    fun listen() {
        Scooters.reset()
        core.listener = object : CoreListener() {
            override fun onConnectStatusChanged(status: ConnectStatus) { heard += status }
            override fun onBaseParamsChanged(data: BaseParams) { heard += data }
            override fun onMonitorDataChanged(data: Monitor) { heard += data }
            override fun onFullAdvParamsChanged(data: FullAdvParams) { heard += data }
            override fun onCommandErrorChanged(result: String) { heard += result }
            override fun onFirmwareStatusChanged(result: Boolean) { heard += "firmware $result" }
        }
    }

    /**
     * Runs the queued main-thread tasks that fall due within ms of virtual time; no real time
     * passes.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun connect(name: String, pwd: String = "888888", checkPwd: Boolean = true) {
        core.connect(ConnectInfo(name, Scooters.find(name).address, pwd, checkPwd))
        idle(600)
    }

    /**
     * Throws NoSuchElementException when nothing of type T has been heard yet.
     */
    private inline fun <reified T> last(): T = heard.filterIsInstance<T>().last()

    @Test
    fun eachSwitchTravelsAsItsOwnBitAndComesBackAsItsOwnField() {
        connect("zyd_S10_0002", checkPwd = false)
        val fields = listOf<(BaseParams) -> Boolean>(
            { it.headLightSw }, { it.atmosphereLightSw }, { it.cruiseControlSw },
            { it.bootMode }, { it.metricInchSw }, { it.lockSw }
        )
        // Positions 1 to 6 map in order onto the six listed fields. For example, pos 3 must turn
        // on cruiseControlSw alone, so the indices of true fields plus one must give [3].
        for (pos in 1..6) {
            core.setBaseParams(pos, true)
            idle(100)
            assertEquals("pos $pos", listOf(pos), fields.indices.filter { fields[it](last()) }.map { it + 1 })
            core.setBaseParams(pos, false)
            idle(100)
        }
        // After a request of 3 at position 0, the check expects gearPosition to read 0.
        core.setBaseParams(0, 3)
        idle(100)
        assertEquals(0, last<BaseParams>().gearPosition)
    }

    @Test
    fun aRefusedRequestNamesItselfAndChangesNothing() {
        connect("Y11A_0004")
        core.setBaseParams(3, true)
        core.setNFCStatus(true)
        idle(200)
        // Only the first error string is compared. The NFC request shows its effect on the scooter
        // instead, where nfcOn stays true.
        assertEquals("setBaseParams(3, true) refused: not supported", heard.filterIsInstance<String>().first())
        assertEquals(false, Scooters.find("Y11A_0004").cruise)
        assertTrue(Scooters.find("Y11A_0004").nfcOn)

        // With speed 5, the lock request at position 6 leaves lock false, while the light request
        // at position 2 still takes effect.
        Scooters.find("Y11A_0004").speed = 5f
        core.setBaseParams(2, true)
        core.setBaseParams(6, true)
        idle(200)
        assertTrue(last<BaseParams>().atmosphereLightSw)
        assertEquals(false, Scooters.find("Y11A_0004").lock)
    }

    @Test
    fun connectOutcomes() {
        connect("hw_ug_7F21", "000000")
        // Each step checks the last status heard, in this order: a wrong password, a password left
        // unanswered for 5 s, an address that does not parse, and an address no device answers
        // within 20 s.
        assertEquals(ConnectStatus.PWD_FAILED, heard.last())
        Scooters.find("hw_ug_7F21").ignoresPassword = true
        connect("hw_ug_7F21", "123456")
        idle(5000)
        assertEquals(ConnectStatus.PWD_TIMEOUT, heard.last())
        core.connect(ConnectInfo("x", "not an address"))
        idle(300)
        assertEquals(ConnectStatus.CONNECTION_ERROR, heard.last())
        core.connect(ConnectInfo("x", "00:11:22:33:44:55"))
        idle(20_100)
        assertEquals(ConnectStatus.CONNECTION_TIMEOUT__MORE_20_SECONDS, heard.last())
        connect("L12E_0003")
        // Connecting while another device is connected reports a disconnect first, then
        // connecting, then connected.
        heard.clear()
        connect("zyd_S10_0002", checkPwd = false)
        assertEquals(listOf(ConnectStatus.DISCONNECTED, ConnectStatus.CONNECTING, ConnectStatus.CONNECTED),
            heard.filterIsInstance<ConnectStatus>())
    }

    @Test
    fun advModePollsTheFullAdvParamsInsteadOfTheMonitor() {
        connect("L12E_0003")
        core.startGetAdvParams()
        heard.clear()
        idle(2000)
        // Over 2 s of polling, only one kind of reading arrives, and stopping switches it back.
        assertTrue(heard.any { it is FullAdvParams } && heard.none { it is Monitor })
        core.stopGetAdvParams()
        heard.clear()
        idle(2000)
        assertTrue(heard.any { it is Monitor } && heard.none { it is FullAdvParams })
    }

    @Test
    fun firmwareFailsWithoutAnImage() {
        connect("L12E_0003")
        core.setFirmware("3.1.0")
        idle(200)
        assertEquals("firmware false", heard.last())
        core.getEscInfo()
        idle(200)
        core.setFirmware("9.9.9")
        idle(200)
        assertEquals("firmware false", heard.last())
        // Neither attempt changed the scooter's firmware, whether or not getEscInfo ran before it.
        assertEquals("3.0.1", Scooters.find("L12E_0003").firmware)
    }
}
