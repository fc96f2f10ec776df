/*
 * Exposes static entry points, marked @JvmStatic so Java callers need no Companion, that pass
 * event logging, asset access and keyed configuration lookups to DataDispatcher and AssetUtils.
 * Asset calls supply AppContext's context, so callers need no Context of their own. Lookups pass
 * their key, optional group and default value through unchanged. Callback-based logging drops a
 * null callback before anything reaches DataDispatcher.
 */
package defPackage

import java.io.File
import java.io.InputStream

import quanodor.AppContext
import quanodor.AssetUtils
import quanodor.DataDispatcher

class SettingsStore {
    /**
     * Callback types handed to DataDispatcher, which invokes them with a single string or with an
     * event name and its string parameters.
     */
    interface StringCallback {
        fun onValue(word: String)
    }

    interface MapCallback {
        fun onEvent(name: String, params: Map<String, String>)
    }

    companion object {
        @JvmStatic
        fun logEvent(event: LogEvent) {
            DataDispatcher.logEvent(event)
        }

        @JvmStatic
        fun logEventWithMapCallback(callback: MapCallback?,
                                    vararg names: String) {
            // A null callback ends the call early, so none of the given names are dispatched.
            if (callback == null) {
                return
            }
            DataDispatcher.logEventWithMapCallback(callback, names)
        }

        @JvmStatic
        fun logEventWithCallback(callback: StringCallback?,
                                 vararg names: String) {
            if (callback == null) {
                return
            }
            DataDispatcher.logEventWithCallback(callback, names)
        }

        @JvmStatic
        fun openAssetStream(fileName: String): InputStream {
            return AssetUtils.openStream(AppContext.getContext(), fileName)
        }

        @JvmStatic
        fun getAssetFile(fileName: String): File {
            return AssetUtils.getFile(AppContext.getContext(), fileName)
        }

        @JvmStatic
        fun getString(word: String, defaultValue: String): String {
            return DataDispatcher.getString(word, defaultValue)
        }

        @JvmStatic
        fun getInt(word: String, defaultValue: Int): Int {
            return DataDispatcher.getInt(word, defaultValue)
        }

        @JvmStatic
        fun getLong(word: String, defaultValue: Long): Long {
            return DataDispatcher.getLong(word, defaultValue)
        }

        @JvmStatic
        fun getStringByGroup(group: String, word: String, defaultValue: String): String {
            return DataDispatcher.getStringByGroup(group, word, defaultValue)
        }

        @JvmStatic
        fun getIntByGroup(group: String, word: String, defaultValue: Int): Int {
            return DataDispatcher.getIntByGroup(group, word, defaultValue)
        }

        @JvmStatic
        fun getLongByGroup(group: String, word: String, defaultValue: Long): Long {
            return DataDispatcher.getLongByGroup(group, word, defaultValue)
        }

        /** The group's words, or null when there is no such group. */
        @JvmStatic
        fun getGroup(group: String): java.util.Properties? {
            return DataDispatcher.getGroup(group)
        }

        @JvmStatic
        fun isGroupEmpty(group: String): Boolean {
            // Returns true both when the group does not exist (null) and when it exists but has no
            // entries.
            return DataDispatcher.getGroup(group)?.isEmpty() ?: true
        }

        @JvmStatic
        fun isEnabled(word: String): Boolean {
            return DataDispatcher.isEnabled(word)
        }

        @JvmStatic
        fun prefetch(vararg names: String) {
            // The spread operator passes the vararg array on as separate arguments rather than as
            // one array value.
            DataDispatcher.prefetch(* names)
        }
    }
}
