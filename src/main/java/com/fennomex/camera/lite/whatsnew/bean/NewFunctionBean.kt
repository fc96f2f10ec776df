/*
 * Describes one new-feature entry: localized texts, a deep link, icon and image paths, and a time
 * that defaults to 0.
 */
package com.fennomex.camera.lite.whatsnew.bean

import java.io.Serializable

class NewFunctionBean : Serializable {
    var desc: LanguageBean<String>? = null
    var buttonText: LanguageBean<String>? = null
    var iconDesc: LanguageBean<String>? = null
    var title: LanguageBean<String>? = null
    var deepLink: String? = null
    var iconPath: String? = null
    var time: Long = 0
    var imagePath: String? = null
}
