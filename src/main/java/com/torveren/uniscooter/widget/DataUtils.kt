/*
 * Reads and writes the app's settings in a Preferences DataStore named settings, which is opened
 * through the application from Utils.getApp. Reads are flows that keep emitting as the store
 * changes. A serializable read maps the Missing marker to null before it reaches the caller.
 * Writes are suspend functions, and each one runs a single DataStore edit. serialize and
 * deSerialize convert between objects and Base64 text, and marshall flattens a Parcelable into
 * bytes.
 */
package com.torveren.uniscooter.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import com.blankj.utilcode.util.Utils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * The property delegate gives one DataStore per process for this file name, and every read and
 * write below goes through it.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/**
 * The app's settings, kept in one DataStore file of the application.
 */
object DataUtils {

    // A getter, so each use asks the application's store for its data flow again instead of
    // holding one.
    private val data: Flow<Preferences>
        get() = Utils.getApp().dataStore.data

    fun readDataBool(key: Preferences.Key<Boolean>, default: Boolean): Flow<Boolean> =
        ReadDataBoolFlow(data.catch { readDataBoolCatch(this, it) }, key, default)

    /**
     * Emits null while nothing is stored under the key.
     */
    fun <T : Serializable> readDataSerializable(key: Preferences.Key<String>): Flow<T?> =
        ReadDataSerializableFlow<Serializable>(
            data.catch { handleReadDataSerializableError(it) }, key, Missing
        ).map {
            // T is erased here, so the cast checks nothing; a stored object of another type only
            // fails where the caller uses it as T.
            @Suppress("UNCHECKED_CAST")
            if (it === Missing) null else it as T
        }

    suspend fun saveDataBool(key: Preferences.Key<Boolean>, value: Boolean) {
        Utils.getApp().dataStore.edit { it.saveDataBool(key, value) }
    }

    suspend fun saveDataSerializable(key: Preferences.Key<String>, value: Serializable) {
        Utils.getApp().dataStore.edit { it.saveDataSerializable(key, value) }
    }

    /** Java serialization, as Base64 text. */
    fun serialize(value: Serializable): String {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(value) }
        // Base64.DEFAULT breaks long output into lines, and decoding with the same flag reads
        // those breaks back.
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)
    }

    /** The reverse of serialize; null for text that holds no object. */
    fun <T : Serializable> deSerialize(text: String): T? = try {
        ObjectInputStream(ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT))).use {
            @Suppress("UNCHECKED_CAST")
            it.readObject() as T
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    fun marshall(value: Parcelable): ByteArray {
        // The parcel comes from a shared pool. finally returns it even if writeToParcel throws,
        // and marshall copies the bytes out before that happens.
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            return parcel.marshall()
        } finally {
            parcel.recycle()
        }
    }

    // Stands for "nothing stored" inside the flow, which carries no nulls.
    private object Missing : Serializable
}
