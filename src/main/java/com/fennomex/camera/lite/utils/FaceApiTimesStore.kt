/*
 * Keeps a usage count in two places, a FeatureSwitch int and a text file in a dot-named folder
 * under shared external storage, and reads it back preferring the file. Reading falls back to
 * FeatureSwitch only when the folder is available but the file is missing or unreadable, and to 5
 * when the folder cannot be had.
 */
package com.fennomex.camera.lite.utils

import android.os.Environment
import quanodor.FeatureSwitch
import java.io.File

object FaceApiTimesStore {
    private fun getLocalDir(): String? {
        return if (FileUtils2.isExternalStorageMounted()) {
            val rootPath = Environment.getExternalStorageDirectory().path + File.separator + "local"
            return rootPath
        } else {
            return null
        }
    }

    fun saveUseTimes(times: Int) {
        FeatureSwitch.putInt("key_use_face_api_times", times)
        // ensureDir yields null when external storage is not mounted, and then only the
        // FeatureSwitch copy is written.
        val localPath = TemplateStore.Helper.ensureDir(getLocalDir())
        if (null != localPath) {
            val androidPath = TemplateStore.Helper.ensureDir(localPath + File.separator + ".Android")
            if (null != androidPath) {
                TemplateStore.Helper.writeTextFile(androidPath, "a1co2iuu3ttCN", times.toString())
            }
        }
    }

    fun getUseTimes(): Int {
        var default = 5
        val localPath = TemplateStore.Helper.ensureDir(getLocalDir())
        if (null != localPath) {
            val androidPath = TemplateStore.Helper.ensureDir(localPath + File.separator + ".Android")
            if (null != androidPath) {
                val file = File(androidPath + File.separator + "a1co2iuu3ttCN")
                if (file.exists() && file.canRead()) {
                    val text = file.readText()
                    // File contents win over FeatureSwitch: negative values clamp to 0 and
                    // unparsable text returns 5.
                    return try {
                        val times = text.toInt()
                        if (times < 0) 0 else times
                    } catch (e: Throwable) {
                        default
                    }
                } else {
                    default = FeatureSwitch.getInt("key_use_face_api_times", default)
                }
            }
        }
        return default
    }
}
