/*
 * Round-trips values through DataUtils: a serializable ConnectInfo and a boolean read back as
 * written. Keys with nothing stored read as null or as the given default, and text that holds no
 * object deserializes to null.
 */
package com.torveren.uniscooter.widget

import android.os.Looper
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.torveren.library.bean.ConnectInfo
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataUtilsTest {

    @Test
    fun storedValuesComeBackAndMissingOnesReadAsTheirDefault() = runBlocking {
        val key = stringPreferencesKey("LastConnect")
        // Nothing is stored yet, so the serializable read gives null and the bool read gives the
        // default passed in, true.
        assertEquals(null, DataUtils.readDataSerializable<ConnectInfo>(key).first())
        assertEquals(true, DataUtils.readDataBool(booleanPreferencesKey("isShowPolicy"), true).first())

        val info = ConnectInfo("hw_ug_7F21", "D0:4A:7F:21:00:01", "123456")
        DataUtils.saveDataSerializable(key, info)
        DataUtils.saveDataBool(booleanPreferencesKey("isShowPolicy"), false)
        assertEquals(info, DataUtils.readDataSerializable<ConnectInfo>(key).first())
        assertEquals(false, DataUtils.readDataBool(booleanPreferencesKey("isShowPolicy"), true).first())
        // Drains the main looper's queue before the test returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun textThatHoldsNoObjectDeserializesToNull() {
        assertEquals(null, DataUtils.deSerialize<ConnectInfo>("bm90IGFuIG9iamVjdA=="))
        // Serializing then deserializing gives back an equal object.
        assertEquals(ConnectInfo("a", "b"), DataUtils.deSerialize<ConnectInfo>(DataUtils.serialize(ConnectInfo("a", "b"))))
    }
}
