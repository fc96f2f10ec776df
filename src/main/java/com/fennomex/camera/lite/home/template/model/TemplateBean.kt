/*
 * Pairs an integer type tag with untyped data; categories use tag 6.
 */
package com.fennomex.camera.lite.home.template.model

class TemplateBean(val type: Int, val data: Any) {

    constructor(category: TemplateCategory) : this(6, category)

    override fun toString(): String {
        return "TemplateBean(type=$type, data=$data)"
    }
}
