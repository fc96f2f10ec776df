/*
 * Holds one shared StoryTemplate in a file-level variable that setTemplate replaces, getTemplate
 * returns and clearTemplate nulls.
 */
@file:JvmName("TemplateHolder")

package quanodor

import com.ellevan.bean.StoryTemplate

private var currentTemplate: StoryTemplate? = null

fun setTemplate(template: StoryTemplate) {
    currentTemplate = template
}

fun getTemplate(): StoryTemplate? = currentTemplate

// 清空模板数据
fun clearTemplate() {
    currentTemplate = null
}
