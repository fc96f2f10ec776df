/*
 * Holds one value per supported language and picks the one for the device's default locale,
 * falling back to the English value. Because the class is generic, the same lookup works for any
 * payload type, and a blank string counts as missing.
 */
package com.fennomex.camera.lite.whatsnew.bean

import java.io.Serializable
import java.util.Locale

class LanguageBean<T> : Serializable {

    var en: T? = null;
    var de: T? = null;
    var es: T? = null;
    var fr: T? = null;
    var hi: T? = null;
    var it: T? = null;
    var `in`: T? = null;
    var ja: T? = null;
    var ko: T? = null;
    var pt: T? = null;
    var ru: T? = null;
    var th: T? = null;
    var zh: T? = null;

    /**
     * Returns the value for the current default language. An unmatched language keeps the English
     * value, and if English is also null, null is returned.
     */
    fun get(): T? {
        val language: String = Locale.getDefault().language ?: ""
        var result = en
        when (language) {
            // Each branch compares against Locale(code).language rather than the bare literal, so
            // both sides go through the same language-code normalization.
            Locale("en").language -> {
                result = en
            }
            Locale("de").language -> {
                result = de
            }
            Locale("es").language -> {
                result = es
            }
            Locale("fr").language -> {
                result = fr
            }
            Locale("hi").language -> {
                result = hi
            }
            Locale("it").language -> {
                result = it
            }
            Locale("in").language -> {
                result = `in`
            }
            Locale("ja").language -> {
                result = ja
            }
            Locale("ko").language -> {
                result = ko
            }
            Locale("pt").language -> {
                result = pt
            }
            Locale("ru").language -> {
                result = ru
            }
            Locale("th").language -> {
                result = th
            }
            Locale("zh").language -> {
                result = zh
            }
        }
        // Fall back to English when the localized text is missing or blank
        if (result == null || (result is String && result.isBlank())) {
            result = en
        }
        return result
    }
}
