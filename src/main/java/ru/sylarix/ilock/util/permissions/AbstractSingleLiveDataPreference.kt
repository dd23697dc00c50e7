package ru.sylarix.ilock.util.permissions

import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A [MutableLiveData] backed by [SharedPreferences].
 *
 * The SingleLiveData has identical functional as the regular
 * `Preference` to set or get and pass the value to the observer(s),
 * and also it counts to the Single Lifecycle approach:
 * serializing on inactive state.
 */
abstract class AbstractSingleLiveDataPreference<V : Any>(appContext: Context) : MutableLiveData<V>() {

    /**
     * A listener to update value from backed [android.content.SharedPreferences]
     * as soon as there is a change been made within dispatched preferences.
     */
    private val onSharedPreferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { preferences, _ ->
        postValue(deserializeValue(preferences!!.getString(preferenceKey(), defaultSerializedValue)))
    }

    /**
     * Preference that will store a new value for this
     * instance of the SingleLiveDataPreference.
     */
    private val preference: SharedPreferences by lazy { appContext.getSharedPreferences(preferenceNamespace(), preferenceMode()) }

    /**
     * A default value that was implemented in the defaultValue().
     * Is used to save a new default value as a preference.
     */
    private val defaultSerializedValue: String by lazy { serializeValue(defaultValue()) }

    /**
     * A flag to check whether the [onSharedPreferenceChangeListener] is already registered in whole system.
     */
    private val registered = AtomicBoolean(false)

    /**
     * A name of preferences namespace.
     * It is mostly used with open modes instances,
     * but in the case of private there is no reason to override it.
     */
    protected open fun preferenceNamespace(): String = javaClass.canonicalName!!

    /**
     * Note that namespace and key must be unique combination,
     * otherwise or if key is the same in the
     * namespace previous value will be rewritten.
     *
     * @return A key that will be used with [preference]
     */
    protected open fun preferenceKey(): String = javaClass.simpleName

    /**
     * Read from wrapped [SharedPreferences] and init LiveData stored value after creating
     * or restoring. Invocation should be called and triggered manually before the
     * SharedPreferences updating!
     */
    @MainThread
    fun init() {
        // Assigning value goes through the overridden setValue, so the value read here is also
        // written back. When the key is absent, this stores the serialized default.
        this.value = deserializeValue(preference.getString(preferenceKey(), defaultSerializedValue))
    }

    /**
     * Read from wrapped [SharedPreferences] and init LiveData stored value after creating
     * or restoring. Invocation should be called and triggered manually before the
     * SharedPreferences updating!
     *
     * Starts a post in a worker thread.
     */
    @WorkerThread
    fun initBg() {
        // postValue writes the preference at once on this thread. The LiveData value only changes
        // once the main thread runs the posted update.
        this.postValue(deserializeValue(preference.getString(preferenceKey(), defaultSerializedValue)))
    }

    /**
     * See parent for details [MutableLiveData.setValue]
     * @param[value] if null, [defaultValue] is stored as a preference.
     */
    @MainThread
    override fun setValue(value: V?) {
        // LiveData may hold null, but the preference never does; null is stored as defaultValue().
        super.setValue(value)
        setPreference(value ?: defaultValue())
    }

    /**
     * See parent for details [MutableLiveData.postValue]
     */
    override fun postValue(value: V?) {
        // May be called from any thread, including the preference change listener. The preference
        // write happens immediately, while observers see the value later on the main thread.
        super.postValue(value)
        setPreference(value ?: defaultValue())
    }

    /**
     * Store passed value to corresponded preferences dispatcher by given preference key.
     */
    fun setPreference(value: V) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this sees the new string.
        preference.edit().putString(preferenceKey(), serializeValue(value)).apply()
    }

    /**
     * When there is at least one observer attached to a preference-wrapped LiveData
     * we need to set latest saved state-value right away and register a listener
     * that always receiving updated after the dispatched [preference] changes.
     *
     * A callback `@onChanged()` is going to invoke right away,
     * and all other active observers are going to receive an update state right away.
     */
    override fun onActive() {
        super.onActive()
        // onActive runs each time observers go from none to some. The flag registers the listener
        // only once and pairs each registration with exactly one unregistration in onInactive.
        if (registered.compareAndSet(false, true)) {
            // Refresh from storage before listening, because the preference may have changed while
            // no listener was registered.
            this.value = deserializeValue(preference.getString(preferenceKey(), defaultSerializedValue))
            // The listener is kept in a field because SharedPreferences holds registered listeners
            // only weakly. It fires for any key in the namespace but always re-reads this key.
            preference.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener)
        }
    }

    /**
     * Single-LiveData plus preferences approach implies us to have only one reference on the data
     * available. So if holding given data isn't currently needed, store the actual state into
     * [preference].
     */
    override fun onInactive() {
        super.onInactive()
        if (registered.compareAndSet(true, false)) {
            preference.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener)
            // Persist the last value once no observer is active; a null value stores the default.
            setPreference(value ?: defaultValue())
        }
    }

    /**
     * If no records presented in [SharedPreferences]
     * assume there to implement a default value.
     *
     * @return default instance of the given [serialized V] type.
     */
    protected abstract fun defaultValue(): V

    /**
     * An implementation to deserialize given [stringRepresentation] to the [V] object.
     *
     * @return deserialized value of the [stringRepresentation].
     */
    protected abstract fun deserializeValue(stringRepresentation: String): V

    /**
     * An implementation to serialize value of [V] to the string representation [SharedPreferences]
     * can work with.
     *
     * @return serialized string of the [value].
     */
    protected abstract fun serializeValue(value: V): String

    /**
     * A default value for open mode is [Context.MODE_PRIVATE]
     * so override this value whenever it's your desire.
     * Thats the hint to research [SharedPreferences.Editor]
     *
     * @return a mode of the opened [SharedPreferences]
     */
    protected open fun preferenceMode(): Int = Context.MODE_PRIVATE
}
