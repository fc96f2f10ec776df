package quanodor

import android.os.Bundle
import defPackage.LogEvent
import defPackage.SettingsStore
import java.util.Properties

/**
 * The app's remote settings: each group is a properties file (see AssetUtils); plain words live
 * in the group "cloud.prop". A missing file, word or unparsable value gives the caller's default.
 * dispatch(names) tells the callbacks registered for those names that they changed.
 */
object DataDispatcher {

    private const val DEFAULT_GROUP = "cloud.prop"
    private val stringCallbacks = HashMap<String, MutableList<SettingsStore.StringCallback>>()
    private val mapCallbacks = HashMap<String, MutableList<SettingsStore.MapCallback>>()

    private fun group(name: String): Properties {
        val props = Properties()
        try {
            AssetUtils.openStream(AppContext.getContext(), name).use { props.load(it) }
        } catch (ignored: Exception) {
            // no such group: every word takes its default
        }
        return props
    }

    fun getGroup(name: String): Properties? = try {
        Properties().also { props -> AssetUtils.openStream(AppContext.getContext(), name).use { props.load(it) } }
    } catch (ignored: Exception) {
        null
    }

    fun getStringByGroup(group: String, word: String, defaultValue: String): String =
        group(group).getProperty(word) ?: defaultValue

    fun getIntByGroup(group: String, word: String, defaultValue: Int): Int =
        group(group).getProperty(word)?.trim()?.toIntOrNull() ?: defaultValue

    fun getLongByGroup(group: String, word: String, defaultValue: Long): Long =
        group(group).getProperty(word)?.trim()?.toLongOrNull() ?: defaultValue

    fun getString(word: String, defaultValue: String) = getStringByGroup(DEFAULT_GROUP, word, defaultValue)

    fun getInt(word: String, defaultValue: Int) = getIntByGroup(DEFAULT_GROUP, word, defaultValue)

    fun getLong(word: String, defaultValue: Long) = getLongByGroup(DEFAULT_GROUP, word, defaultValue)

    fun isEnabled(word: String) = getInt(word, 0) == 1

    /** Reads the groups once, so a broken file shows early. */
    fun prefetch(vararg names: String) {
        names.forEach { group(it) }
    }

    fun logEvent(event: LogEvent) {
        val bundle = Bundle()
        event.params.forEach { (k, v) -> bundle.putString(k, v) }
        org.alex.analytics.a.a("config").log(0, bundle.apply { putString("name_s", event.name) })
    }

    @Synchronized
    fun logEventWithCallback(callback: SettingsStore.StringCallback, names: Array<out String>) {
        names.forEach { stringCallbacks.getOrPut(it) { ArrayList() }.add(callback) }
    }

    @Synchronized
    fun logEventWithMapCallback(callback: SettingsStore.MapCallback, names: Array<out String>) {
        names.forEach { mapCallbacks.getOrPut(it) { ArrayList() }.add(callback) }
    }

    /** Tells the registered callbacks that these groups changed, the map ones with the group's values. */
    fun dispatch(vararg names: String) {
        for (name in names) {
            val strings = synchronized(this) { stringCallbacks[name]?.toList() }
            strings?.forEach { it.onValue(name) }
            val maps = synchronized(this) { mapCallbacks[name]?.toList() } ?: continue
            val values = group(name).let { p -> p.stringPropertyNames().associateWith { p.getProperty(it) } }
            maps.forEach { it.onEvent(name, values) }
        }
    }
}
