package com.fennomex.camera.lite.statistics

import android.os.Bundle
import android.text.TextUtils
import com.fennomex.camera.lite.AppHelper

// Callers name it StatisticsEvents: an object, with static methods for the Java callers.
object StatisticsEvents {

/*
 * 统计事件工具函数
 */

// 核心基础事件

/**
 * 基础事件
 *
 * @param name 事件名称
 */
@JvmStatic
fun trackSimpleEvent(name: String) {
    // This routes to trackPositionChange, so it goes out under event id 67244405 with only
    // "name_s" set. It does not pass through trackStyledAction.
    trackPositionChange(name = name)
}

/**
 * 带来源的基础事件
 *
 * @param name 事件名称
 * @param fromSource 来源标识
 */
@JvmStatic
fun trackSourcedEvent(name: String, fromSource: String?) {
    // Unlike trackSimpleEvent, this uses trackStyledAction and event id 67240565.
    trackStyledAction(name = name, fromSource = fromSource)
}

/**
 * 文件操作事件（不含文件类型和链接地址）
 *
 * @param name 事件名称
 * @param id 文件标识
 * @param fileSize 文件大小
 * @param take 操作标识
 * @param fromSource 来源标识
 * @param resultCode 结果代码
 * @param resultInfo 结果描述
 */
@JvmStatic
fun trackSizedEvent(name: String?, id: String?, fileSize: Long?, take: Int?, fromSource: String?, resultCode: String?, resultInfo: String?) {
    // fileType and linkAddress stay null, so those two keys are never set by this wrapper.
    trackFileOperation(name = name, id = id, fileSize = fileSize, take = take, fromSource = fromSource, resultCode = resultCode, resultInfo = resultInfo)
}

// 类型化事件

/**
 * 类型化事件
 *
 * @param name 事件名称
 * @param fromSource 来源标识
 * @param type 类型标识
 */
@JvmStatic
fun trackTypedEvent(name: String, fromSource: String?, type: String?) {
    trackStyledAction(name = name, fromSource = fromSource, type = type)
}

/**
 * 类型化文本事件
 *
 * @param name 事件名称
 * @param fromSource 来源标识
 * @param type 类型标识
 * @param text 文本标识
 */
@JvmStatic
fun trackTriggeredEvent(name: String, fromSource: String?, type: String?, text: String?) {
    trackStyledAction(name = name, fromSource = fromSource, type = type, text = text)
}

/**
 * 详细类型事件
 *
 * @param name 事件名称
 * @param fromSource 来源标识
 * @param type 类型标识
 * @param text 文本标识
 * @param animation 动画标识
 */
@JvmStatic
fun trackDetailedEvent(name: String, fromSource: String?, type: String?, text: String?, animation: String?) {
    trackStyledAction(name = name, fromSource = fromSource, type = type, text = text, animation = animation)
}

/**
 * 扩展类型事件
 *
 * @param name 事件名称
 * @param fromSource 来源标识
 * @param type 类型标识
 * @param text 文本标识
 * @param animation 动画标识
 * @param style 样式标识
 */
@JvmStatic
fun trackExtendedEvent(name: String, fromSource: String?, type: String?, text: String?, animation: String?, style: String?) {
    trackStyledAction(name = name, fromSource = fromSource, type = type, text = text, animation = animation, style = style)
}

// 分类结果事件

/**
 * 分类结果事件（7个参数）
 *
 * @param name 事件名称
 * @param fromSource 来源标识
 * @param category 分类标识
 * @param type 类型标识
 * @param text 文本标识
 * @param url URL地址
 * @param style 样式标识
 */
@JvmStatic
fun trackRichEvent(name: String?, fromSource: String?, category: String?, type: String?, text: String?, url: String?, style: String?) {
    // A null or blank name drops the event, because trackCategorizedResult returns early. The same
    // holds for every wrapper that calls it.
    trackCategorizedResult(name = name, fromSource = fromSource, category = category, type = type, text = text, url = url, style = style)
}

/**
 * 分类结果事件（8个参数）
 *
 * @param name 事件名称
 * @param fromSource 来源标识
 * @param category 分类标识
 * @param type 类型标识
 * @param text 文本标识
 * @param url URL地址
 * @param style 样式标识
 * @param animation 动画标识
 */
@JvmStatic
fun trackDeepEvent(name: String?, fromSource: String? = null, category: String? = null, type: String? = null, text: String? = null, url: String? = null, style: String? = null, animation: String? = null) {
    trackCategorizedResult(name = name, fromSource = fromSource, category = category, type = type, text = text, url = url, style = style, animation = animation)
}

/**
 * 分类结果事件（9个参数）
 *
 * @param name 事件名称
 * @param fromSource 来源标识
 * @param category 分类标识
 * @param type 类型标识
 * @param text 文本标识
 * @param url URL地址
 * @param style 样式标识
 * @param animation 动画标识
 * @param id 唯一标识符
 */
@JvmStatic
fun trackLongEvent(name: String?, fromSource: String?, category: String?, type: String?, text: String?, url: String?, style: String?, animation: String?, id: String?) {
    trackCategorizedResult(name = name, fromSource = fromSource, category = category, type = type, text = text, url = url, style = style, animation = animation, id = id)
}

/**
 * 分类结果事件（10个参数）
 *
 * @param name 事件名称
 * @param fromSource 来源标识
 * @param category 分类标识
 * @param type 类型标识
 * @param text 文本标识
 * @param url URL地址
 * @param style 样式标识
 * @param animation 动画标识
 * @param id 唯一标识符
 * @param flag 标志位
 */
@JvmStatic
@JvmOverloads
fun trackWideEvent(name: String?, fromSource: String?, category: String? = null, type: String? = null, text: String? = null, url: String? = null, style: String? = null, animation: String? = null, id: String? = null, flag: String? = null, recommendId: String? = null, page: String? = null) {
    trackCategorizedResult(name = name, fromSource = fromSource, category = category, type = type, text = text, url = url, style = style, animation = animation, id = id, flag = flag, recommendId = recommendId, page = page)
}

/**
 * 分类结果事件（11个参数）
 *
 * @param name 事件名称
 * @param fromSource 来源标识
 * @param category 分类标识
 * @param type 类型标识
 * @param text 文本标识
 * @param url URL地址
 * @param style 样式标识
 * @param animation 动画标识
 * @param id 唯一标识符
 * @param flag 标志位
 * @param container 容器标识
 */
@JvmStatic
fun trackMaxEvent(name: String?, fromSource: String?, category: String?, type: String?, text: String?, url: String?, style: String?, animation: String?, id: String?, flag: String?, container: String?) {
    trackCategorizedResult(name = name, fromSource = fromSource, category = category, type = type, text = text, url = url, style = style, animation = animation, id = id, flag = flag, container = container)
}

// 点击事件

/**
 * 带来源的引导显示事件
 *
 * @param name 引导名称
 * @param fromSource 来源标识
 */
@JvmStatic
fun trackTypedClick(name: String?, fromSource: String?) {
    // This goes out as a guide show event, with the name under "guide_show_name_s". It is dropped
    // when the name is null or empty.
    trackGuideShow(name = name, fromSource = fromSource)
}

/**
 * 分类结果事件（4个参数）
 *
 * @param name 事件名称
 * @param fromSource 来源标识
 * @param category 分类标识
 * @param type 类型标识
 */
@JvmStatic
fun trackClickWithPosition(name: String?, fromSource: String?, category: String?, type: String?) {
    trackCategorizedResult(name = name, fromSource = fromSource, category = category, type = type)
}

/**
 * 分类结果事件（5个参数）
 *
 * @param name 事件名称
 * @param fromSource 来源标识
 * @param category 分类标识
 * @param type 类型标识
 * @param text 文本标识
 */
@JvmStatic
fun trackClickDetailed(name: String?, fromSource: String?, category: String?, type: String?, text: String?) {
    trackCategorizedResult(name = name, fromSource = fromSource, category = category, type = type, text = text)
}

/**
 * 扩展点击事件
 *
 * @param name 事件名称
 * @param fromSource 来源标识
 * @param category 分类标识
 * @param fromPosition 起始位置
 * @param toPosition 目标位置
 * @param url URL地址
 * @param type 类型标识
 */
@JvmStatic
fun trackClickExtended(name: String, fromSource: String?, category: String?, fromPosition: String?, toPosition: String?, url: String?, type: String?) {
    // trackPositionChange has no empty check, so an empty name is still sent. Only null is ruled
    // out, and that by the parameter type.
    trackPositionChange(name = name, fromSource = fromSource, category = category, fromPosition = fromPosition, toPosition = toPosition, url = url, type = type)
}

/**
 * 丰富点击事件
 *
 * @param name 事件名称
 * @param fromSource 来源标识
 * @param category 分类标识
 * @param fromPosition 起始位置
 * @param toPosition 目标位置
 * @param url URL地址
 * @param type 类型标识
 * @param animation 动画标识
 */
@JvmStatic
fun trackClickRich(name: String, fromSource: String?, category: String?, fromPosition: String?, toPosition: String?, url: String?, type: String?, animation: String?) {
    trackPositionChange(name = name, fromSource = fromSource, category = category, fromPosition = fromPosition, toPosition = toPosition, url = url, type = type, animation = animation)
}

/**
 * 深度点击事件
 *
 * @param name 事件名称
 * @param fromSource 来源标识
 * @param category 分类标识
 * @param fromPosition 起始位置
 * @param toPosition 目标位置
 * @param url URL地址
 * @param type 类型标识
 * @param animation 动画标识
 * @param resultCode 结果代码
 */
@JvmStatic
fun trackClickDeep(name: String, fromSource: String?, category: String?, fromPosition: String?, toPosition: String?, url: String?, type: String?, animation: String?, resultCode: String?) {
    trackPositionChange(name = name, fromSource = fromSource, category = category, fromPosition = fromPosition, toPosition = toPosition, url = url, type = type, animation = animation, resultCode = resultCode)
}

/**
 * 长点击事件
 *
 * @param name 事件名称
 * @param fromSource 来源标识
 * @param category 分类标识
 * @param fromPosition 起始位置
 * @param toPosition 目标位置
 * @param url URL地址
 * @param type 类型标识
 * @param animation 动画标识
 * @param resultCode 结果代码
 * @param trigger 触发器
 */
@JvmStatic
fun trackClickLong(name: String, fromSource: String?, category: String?, fromPosition: String?, toPosition: String?, url: String?, type: String?, animation: String?, resultCode: String?, trigger: String?) {
    trackPositionChange(name = name, fromSource = fromSource, category = category, fromPosition = fromPosition, toPosition = toPosition, url = url, type = type, animation = animation, resultCode = resultCode, trigger = trigger)
}

/**
 * 广泛点击事件
 *
 * @param name 事件名称
 * @param fromSource 来源标识
 * @param category 分类标识
 * @param fromPosition 起始位置
 * @param toPosition 目标位置
 * @param url URL地址
 * @param type 类型标识
 * @param animation 动画标识
 * @param resultCode 结果代码
 * @param trigger 触发器
 * @param action 操作标识
 */
@JvmStatic
fun trackClickWide(name: String, fromSource: String?, category: String?, fromPosition: String?, toPosition: String?, url: String?, type: String?, animation: String?, resultCode: String?, trigger: String?, action: String?) {
    trackPositionChange(name = name, fromSource = fromSource, category = category, fromPosition = fromPosition, toPosition = toPosition, url = url, type = type, animation = animation, resultCode = resultCode, trigger = trigger, action = action)
}

// 内容事件

/**
 * 带标记的内容事件
 *
 * @param name 事件名称
 * @param contentId 内容ID
 * @param contentType 内容类型
 * @param categoryId 分类ID
 * @param fromSource 来源标识
 * @param strategy 策略标识
 * @param subClassId 子分类ID
 * @param flag 标记
 */
@JvmStatic
fun trackFlaggedEvent(name: String?, contentId: String?, contentType: String?, categoryId: String?, fromSource: String?, strategy: String?, subClassId: String?, flag: String?) {
    // toDestination is not passed, so "to_destination_s" is never set through this wrapper.
    trackContentFlow(name = name, contentId = contentId, contentType = contentType, categoryId = categoryId, fromSource = fromSource, strategy = strategy, subClassId = subClassId, flag = flag)
}

/**
 * 分类结果事件（3个参数）
 *
 * @param name 事件名称
 * @param fromSource 来源标识
 * @param category 分类标识
 */
@JvmStatic
fun trackContentEvent(name: String?, fromSource: String?, category: String?) {
    trackCategorizedResult(name = name, fromSource = fromSource, category = category)
}

/**
 * 内容点击事件
 *
 * @param name 事件名称
 * @param fromSource 来源标识
 * @param contentId 内容ID
 * @param guideClickName 引导点击名称
 */
@JvmStatic
fun trackContentAction(name: String?, fromSource: String?, contentId: String?, guideClickName: String?) {
    // This is routed through trackGuideClick and therefore onCommand. guideContainer is never set
    // here.
    trackGuideClick(name = name, fromSource = fromSource, contentId = contentId, guideClickName = guideClickName)
}

/**
 * 内容日志事件
 *
 * @param name 事件名称
 * @param fromSource 来源标识
 * @param category 分类标识
 */
@JvmStatic
fun trackContentLog(name: String, fromSource: String?, category: String?) {
    // This uses the same event id as trackSimpleEvent, with source and category added when
    // non-null.
    trackPositionChange(name = name, fromSource = fromSource, category = category)
}

/**
 * 带内容ID的引导显示事件
 *
 * @param name 引导名称
 * @param fromSource 来源标识
 * @param contentId 内容ID
 */
@JvmStatic
fun trackSourceEvent(name: String?, fromSource: String?, contentId: String?) {
    // This is a guide show event, so the name goes under "guide_show_name_s" and guideContainer is
    // left out.
    trackGuideShow(name = name, fromSource = fromSource, contentId = contentId)
}

/**
 * 风格化用户操作事件
 *
 * @param name 事件名称
 * @param fromSource 来源页面或模块标识
 * @param type 操作类型
 * @param text 操作文本内容
 * @param animation 动画类型
 * @param style 样式类型
 * @param duration 操作持续时间
 * @param container 容器标识
 */
@JvmStatic
fun trackStyledAction(
    name: String,
    fromSource: String? = null,
    type: String? = null,
    text: String? = null,
    animation: String? = null,
    style: String? = null,
    duration: Long? = null,
    container: String? = null
) {
    val bundle = Bundle().apply {
        // Key suffixes follow the stored type loosely: "_s" for String, "_d" for Double, and "_l"
        // for both Int and Long values. A null argument leaves its key out of the Bundle entirely,
        // so it is never stored as null.
        putString("name_s", name)
        fromSource?.let { putString("from_source_s", it) }
        type?.let { putString("type_s", it) }
        text?.let { putString("text_s", it) }
        animation?.let { putString("animation_s", it) }
        style?.let { putString("style_s", it) }
        duration?.let { putLong("duration_l", it) }
        container?.let { putString("container_s", it) }
    }
    // Event id 67240565 is shared with trackSourceTrigger. duration is the only Long here; every
    // other field is a String.
    dispatchEvent(StatisticsConstants.Events.XAL_SHOW, bundle)
}

/**
 * 来源触发事件
 *
 * @param name 事件名称
 * @param fromSource 来源页面或模块标识
 * @param trigger 触发动作或场景
 */
@JvmStatic
fun trackSourceTrigger(name: String, fromSource: String?, trigger: String?) {
    val bundle = Bundle().apply {
        putString("name_s", name)
        fromSource?.let { putString("from_source_s", it) }
        trigger?.let { putString("trigger_s", it) }
    }
    // This shares event id 67240565 with trackStyledAction. The "trigger_s" key is the only field
    // it adds to that event, and it has no check on name beyond its non-null type.
    dispatchEvent(StatisticsConstants.Events.XAL_SHOW, bundle)
}

/**
 * 命名触发器事件
 *
 * @param name 事件名称
 * @param fromSource 来源页面或模块标识
 * @param trigger 触发动作或场景
 */
@JvmStatic
fun trackNamedTrigger(name: String?, fromSource: String?, trigger: String?) {
    // 参数验证：事件名称为空或空白时不上报
    if (name.isNullOrEmpty() || name.isBlank()) return

    val bundle = Bundle().apply {
        putString("name_s", name)
        fromSource?.let { putString("from_source_s", it) }
        trigger?.let { putString("trigger_s", it) }
    }
    // This shares event id 67262581 with trackCategorizedResult and applies the same blank-name
    // filter first.
    dispatchEvent(StatisticsConstants.Events.XAL_CLICK, bundle)
}

/**
 * 分类化结果映射事件
 *
 * @param name 事件名称
 * @param fromSource 来源页面或模块标识
 * @param category 分类标识
 * @param type 类型标识
 * @param text 文本标识
 * @param url 链接地址
 * @param style 样式标识
 * @param animation 动画标识
 * @param id 唯一标识符
 * @param flag 标志位
 * @param container 容器标识
 * @param packageName 包名
 * @param selectionPosition 选择位置索引
 * @param resultCode 结果码
 */
@JvmStatic
fun trackCategorizedResult(
    name: String?,
    fromSource: String? = null,
    category: String? = null,
    type: String? = null,
    text: String? = null,
    url: String? = null,
    style: String? = null,
    animation: String? = null,
    id: String? = null,
    flag: String? = null,
    container: String? = null,
    packageName: String? = null,
    selectionPosition: Int? = null,
    resultCode: String? = null,
    recommendId: String? = null,
    page: String? = null
) {
    // 参数验证：事件名称为空或空白时不上报
    if (name.isNullOrEmpty() || name.isBlank()) return

    val bundle = Bundle().apply {
        // The early return above smart-casts name to non-null, so "name_s" always carries a
        // non-blank value here. The check drops null, empty and whitespace-only names alike.
        putString("name_s", name)
        fromSource?.let { putString("from_source_s", it) }
        category?.let { putString("category_s", it) }
        type?.let { putString("type_s", it) }
        text?.let { putString("text_s", it) }
        url?.let { putString("url_s", it) }
        style?.let { putString("style_s", it) }
        animation?.let { putString("animation_s", it) }
        id?.let { putString("id_s", it) }
        flag?.let { putString("flag_s", it) }
        container?.let { putString("container_s", it) }
        packageName?.let { putString("package_s", it) }
        // This is stored with putInt even though the key ends in "_l". Bundle does not widen an
        // Int, so getLong on this key returns the default value instead of the position.
        selectionPosition?.let { putInt("selection_position_l", it) }
        resultCode?.let { putString("result_code_s", it) }
        recommendId?.let { putString("recommend_id_s", it) }
        page?.let { putString("page_s", it) }
    }
    dispatchEvent(StatisticsConstants.Events.XAL_CLICK, bundle)
}

/**
 * 多维位置变化事件
 *
 * @param name 事件名称
 * @param fromSource 来源页面或模块标识
 * @param category 分类标识
 * @param fromPosition 起始位置标识
 * @param toPosition 目标位置标识
 * @param url 链接地址
 * @param type 类型标识
 * @param animation 动画类型
 * @param resultCode 结果码
 * @param trigger 触发器标识
 * @param action 动作标识
 * @param packageName 包名
 * @param toDestination 目标描述
 * @param container 容器标识
 */
@JvmStatic
fun trackPositionChange(
    name: String,
    fromSource: String? = null,
    category: String? = null,
    fromPosition: String? = null,
    toPosition: String? = null,
    url: String? = null,
    type: String? = null,
    animation: String? = null,
    resultCode: String? = null,
    trigger: String? = null,
    action: String? = null,
    packageName: String? = null,
    toDestination: String? = null,
    container: String? = null
) {
    val bundle = Bundle().apply {
        putString("name_s", name)
        fromSource?.let { putString("from_source_s", it) }
        category?.let { putString("category_s", it) }
        fromPosition?.let { putString("from_position_s", it) }
        toPosition?.let { putString("to_position_s", it) }
        url?.let { putString("url_s", it) }
        animation?.let { putString("animation_s", it) }
        // Bundle key order does not follow put order, so putting animation before type has no
        // effect on the payload.
        type?.let { putString("type_s", it) }
        resultCode?.let { putString("result_code_s", it) }
        trigger?.let { putString("trigger_s", it) }
        action?.let { putString("action_s", it) }
        packageName?.let { putString("package_s", it) }
        toDestination?.let { putString("to_destination_s", it) }
        container?.let { putString("container_s", it) }
    }
    dispatchEvent(StatisticsConstants.Events.XAL_OPERATION, bundle)
}

/**
 * 触摸位置跟踪事件
 *
 * @param name 事件名称
 * @param fromPositionX X坐标位置
 * @param fromPositionY Y坐标位置
 */
@JvmStatic
fun trackTouchPosition(name: String?, fromPositionX: Int?, fromPositionY: Int?) {
    val bundle = Bundle().apply {
        // name may be null and is put anyway, so "name_s" is always present but can map to null.
        // This event has no empty-name check.
        putString("name_s", name)
        fromPositionX?.let { putInt("from_position_x_l", it) }
        fromPositionY?.let { putInt("from_position_y_l", it) }
    }
    // This shares event id 67244405 with trackPositionChange. Receivers can tell the two apart
    // only by name and by which keys are present.
    dispatchEvent(StatisticsConstants.Events.XAL_OPERATION, bundle)
}

/**
 * 内容展示事件
 *
 * @param name 事件名称
 * @param container 容器标识
 * @param contentId 内容ID
 * @param subClassId 子分类ID
 * @param position 位置标识
 * @param fromSource 来源标识
 * @param sessionId 会话ID
 * @param categoryId 分类ID
 * @param strategy 策略标识
 * @param contentType 内容类型
 * @param flag 标志
 * @param parterId 合作伙伴ID
 */
@JvmStatic
fun trackContentView(
    name: String?,
    container: String? = null,
    contentId: String? = null,
    subClassId: String? = null,
    position: String? = null,
    fromSource: String? = null,
    sessionId: String? = null,
    categoryId: String? = null,
    strategy: String? = null,
    contentType: String? = null,
    flag: String? = null,
    parterId: String? = null
) {
    val bundle = Bundle().apply {
        // name is not checked and may be stored as null. Every other field is optional and left
        // out when null.
        putString("name_s", name)
        container?.let { putString("container_s", it) }
        contentId?.let { putString("content_id_s", it) }
        subClassId?.let { putString("sub_class_id_s", it) }
        position?.let { putString("position_s", it) }
        fromSource?.let { putString("from_source_s", it) }
        sessionId?.let { putString("session_id_s", it) }
        categoryId?.let { putString("category_id_s", it) }
        strategy?.let { putString("strategy_s", it) }
        contentType?.let { putString("content_type_s", it) }
        flag?.let { putString("flag_s", it) }
        parterId?.let { putString("parter_id_s", it) }
    }
    // This uses the same keys as trackContentClick but a different event id (84036981 vs
    // 84037237). The id alone separates a view from a click.
    dispatchEvent(84036981, bundle)
}

/**
 * 内容点击事件
 *
 * @param name 事件名称
 * @param container 容器标识
 * @param contentId 内容ID
 * @param subClassId 子分类ID
 * @param position 位置标识
 * @param fromSource 来源标识
 * @param sessionId 会话ID
 * @param categoryId 分类ID
 * @param strategy 策略标识
 * @param contentType 内容类型
 * @param parterId 合作伙伴ID
 * @param flag 标志
 */
@JvmStatic
fun trackContentClick(
    name: String?,
    container: String? = null,
    contentId: String? = null,
    subClassId: String? = null,
    position: String? = null,
    fromSource: String? = null,
    sessionId: String? = null,
    categoryId: String? = null,
    strategy: String? = null,
    contentType: String? = null,
    parterId: String? = null,
    flag: String? = null
) {
    val bundle = Bundle().apply {
        putString("name_s", name)
        container?.let { putString("container_s", it) }
        contentId?.let { putString("content_id_s", it) }
        subClassId?.let { putString("sub_class_id_s", it) }
        position?.let { putString("position_s", it) }
        fromSource?.let { putString("from_source_s", it) }
        sessionId?.let { putString("session_id_s", it) }
        categoryId?.let { putString("category_id_s", it) }
        strategy?.let { putString("strategy_s", it) }
        contentType?.let { putString("content_type_s", it) }
        parterId?.let { putString("parter_id_s", it) }
        flag?.let { putString("flag_s", it) }
    }
    // parterId and flag are put in the opposite order to trackContentView. This has no effect on
    // the Bundle.
    dispatchEvent(84037237, bundle)
}

/**
 * 视频播放事件
 *
 * @param name 事件名称
 * @param contentId 内容ID
 * @param subClassId 子分类ID
 * @param position 位置标识
 * @param fromSource 来源标识
 * @param sessionId 会话ID
 * @param categoryId 分类ID
 * @param strategy 策略标识
 * @param contentType 内容类型
 * @param parterId 合作伙伴ID
 * @param displayDuration 显示时长
 * @param videoDuration 视频时长
 */
@JvmStatic
fun trackVideoPlayback(
    name: String?,
    contentId: String? = null,
    subClassId: String? = null,
    position: String? = null,
    fromSource: String? = null,
    sessionId: String? = null,
    categoryId: String? = null,
    strategy: String? = null,
    contentType: String? = null,
    parterId: String? = null,
    displayDuration: Int? = null,
    videoDuration: Int? = null
) {
    val bundle = Bundle().apply {
        putString("name_s", name)
        contentId?.let { putString("content_id_s", it) }
        subClassId?.let { putString("sub_class_id_s", it) }
        position?.let { putString("position_s", it) }
        fromSource?.let { putString("from_source_s", it) }
        sessionId?.let { putString("session_id_s", it) }
        categoryId?.let { putString("category_id_s", it) }
        strategy?.let { putString("strategy_s", it) }
        contentType?.let { putString("content_type_s", it) }
        parterId?.let { putString("parter_id_s", it) }
        // Both durations are Ints stored with putInt under "_l" keys. No unit conversion happens
        // here, so the caller's unit passes through unchanged.
        displayDuration?.let { putInt("display_duration_l", it) }
        videoDuration?.let { putInt("video_duration_l", it) }
    }
    // This event id is used only here. All durations and ids are optional and left out when null.
    dispatchEvent(67287669, bundle)
}

/**
 * 文件操作事件
 *
 * @param name 事件名称
 * @param id 文件唯一标识
 * @param fileSize 文件大小
 * @param take 操作标识
 * @param fromSource 操作来源标识
 * @param resultCode 操作结果代码
 * @param resultInfo 操作结果描述
 * @param fileType 文件类型
 * @param linkAddress 链接地址
 */
@JvmStatic
fun trackFileOperation(
    name: String?,
    id: String? = null,
    fileSize: Long? = null,
    take: Int? = null,
    fromSource: String? = null,
    resultCode: String? = null,
    resultInfo: String? = null,
    fileType: String? = null,
    linkAddress: String? = null
) {
    val bundle = Bundle().apply {
        putString("name_s", name)
        id?.let { putString("id_s", it) }
        fileSize?.let { putLong("file_size_l", it) }
        // fileSize is a Long (putLong) and take is an Int (putInt), though both keys end in "_l".
        // Each must be read with its own getter.
        take?.let { putInt("take_l", it) }
        fromSource?.let { putString("from_source_s", it) }
        resultCode?.let { putString("result_code_s", it) }
        resultInfo?.let { putString("result_info_s", it) }
        fileType?.let { putString("file_type_s", it) }
        linkAddress?.let { putString("link_address_s", it) }
    }
    dispatchEvent(StatisticsConstants.Events.XAL_DOWNLOAD, bundle)
}

/**
 * 引导显示事件
 *
 * @param name 引导名称
 * @param fromSource 来源标识
 * @param contentId 内容ID
 * @param guideContainer 引导容器标识
 */
@JvmStatic
fun trackGuideShow(
    name: String?,
    fromSource: String? = null,
    contentId: String? = null,
    guideContainer: String? = null
) {
    // TextUtils.isEmpty is true only for null or zero length, so a name made of spaces is still
    // sent here. trackCategorizedResult and trackNamedTrigger differ: they also drop blank names.
    if (TextUtils.isEmpty(name)) return

    val bundle = Bundle().apply {
        // Guide and payment events store the name under "guide_show_name_s", not "name_s". This
        // includes the click, order and result events, so anything reading these event ids must
        // use this key.
        putString("guide_show_name_s", name)
        fromSource?.let { putString("from_source_s", it) }
        contentId?.let { putString("content_id_s", it) }
        guideContainer?.let { putString("guide_container_s", it) }
    }
    dispatchEvent(84017525, bundle)
}

/**
 * 引导点击事件
 *
 * @param name 引导名称
 * @param fromSource 来源标识
 * @param contentId 内容ID
 * @param guideClickName 引导点击名称
 * @param guideContainer 引导容器标识
 */
@JvmStatic
fun trackGuideClick(
    name: String?,
    fromSource: String? = null,
    contentId: String? = null,
    guideClickName: String? = null,
    guideContainer: String? = null
) {
    if (TextUtils.isEmpty(name)) return

    val bundle = Bundle().apply {
        // Clicks reuse the show-name key. Only "guide_click_name_s" and the event id set a click
        // apart from a show.
        putString("guide_show_name_s", name)
        fromSource?.let { putString("from_source_s", it) }
        contentId?.let { putString("content_id_s", it) }
        guideClickName?.let { putString("guide_click_name_s", it) }
        guideContainer?.let { putString("guide_container_s", it) }
    }
    dispatchEventAlt(84024949, bundle)
}

/**
 * 支付引导显示事件
 *
 * @param name 引导名称
 * @param fromSource 来源标识
 * @param contentId 内容ID
 * @param guideClickName 引导点击名称
 * @param payShowName 支付显示名称
 * @param payStyle 支付样式
 */
@JvmStatic
fun trackGuidePayShow(
    name: String?,
    fromSource: String?,
    contentId: String?,
    guideClickName: String?,
    payShowName: String?,
    payStyle: String?
) {
    if (TextUtils.isEmpty(name)) return

    val bundle = Bundle().apply {
        putString("guide_show_name_s", name)
        fromSource?.let { putString("from_source_s", it) }
        contentId?.let { putString("content_id_s", it) }
        guideClickName?.let { putString("guide_click_name_s", it) }
        payShowName?.let { putString("pay_show_name_s", it) }
        payStyle?.let { putString("pay_style_s", it) }
    }
    dispatchEventAlt(84025205, bundle)
}

/**
 * 购买订单事件
 *
 * @param name 引导名称
 * @param fromSource 来源标识
 * @param contentId 内容ID
 * @param guideClickName 引导点击名称
 * @param payShowName 支付显示名称
 * @param payStyle 支付样式
 * @param payClickName 支付点击名称
 * @param orderType 订单类型
 * @param packageName 包名
 * @param freeTrial 免费试用
 * @param productId 产品ID
 * @param currencyType 货币类型
 * @param amount 金额
 * @param payType 支付类型
 */
@JvmStatic
fun trackPurchaseOrder(
    name: String?,
    fromSource: String? = null,
    contentId: String? = null,
    guideClickName: String? = null,
    payShowName: String? = null,
    payStyle: String? = null,
    payClickName: String? = null,
    orderType: String? = null,
    packageName: String? = null,
    freeTrial: Int? = null,
    productId: String? = null,
    currencyType: String? = null,
    amount: Double? = null,
    payType: String? = null
) {
    if (TextUtils.isEmpty(name)) return

    val bundle = Bundle().apply {
        putString("guide_show_name_s", name)
        fromSource?.let { putString("from_source_s", it) }
        contentId?.let { putString("content_id_s", it) }
        guideClickName?.let { putString("guide_click_name_s", it) }
        payShowName?.let { putString("pay_show_name_s", it) }
        payStyle?.let { putString("pay_style_s", it) }
        payClickName?.let { putString("pay_click_name_s", it) }
        orderType?.let { putString("order_type_s", it) }
        packageName?.let { putString("package_s", it) }
        // The key is "free_frial_l" exactly as written, and trackPaymentResult uses the same
        // string. Any change to it must be made in both places and must match whatever reads the
        // Bundle. The value is an Int stored with putInt.
        freeTrial?.let { putInt("free_frial_l", it) }
        productId?.let { putString("product_id_s", it) }
        currencyType?.let { putString("currency_type_s", it) }
        // The amount is stored as a Double with no rounding or currency scaling. A value like 9.99
        // is passed on exactly as the caller's Double holds it.
        amount?.let { putDouble("amount_d", it) }
        payType?.let { putString("pay_type_s", it) }
    }
    dispatchEventAlt(84024437, bundle)
}

/**
 * 支付结果事件
 *
 * @param name 引导名称
 * @param fromSource 来源标识
 * @param contentId 内容ID
 * @param guideClickName 引导点击名称
 * @param payShowName 支付显示名称
 * @param payStyle 支付样式
 * @param payClickName 支付点击名称
 * @param orderType 订单类型
 * @param packageName 包名
 * @param freeTrial 免费试用
 * @param productId 产品ID
 * @param currencyType 货币类型
 * @param amount 金额
 * @param paymentName 支付名称
 * @param resultCode 结果代码
 * @param payType 支付类型
 */
@JvmStatic
fun trackPaymentResult(
    name: String?,
    fromSource: String? = null,
    contentId: String? = null,
    guideClickName: String? = null,
    payShowName: String? = null,
    payStyle: String? = null,
    payClickName: String? = null,
    orderType: String? = null,
    packageName: String? = null,
    freeTrial: Int? = null,
    productId: String? = null,
    currencyType: String? = null,
    amount: Double? = null,
    paymentName: String? = null,
    resultCode: String? = null,
    payType: String? = null
) {
    if (TextUtils.isEmpty(name)) return

    val bundle = Bundle().apply {
        putString("guide_show_name_s", name)
        fromSource?.let { putString("from_source_s", it) }
        contentId?.let { putString("content_id_s", it) }
        guideClickName?.let { putString("guide_click_name_s", it) }
        payShowName?.let { putString("pay_show_name_s", it) }
        payStyle?.let { putString("pay_style_s", it) }
        payClickName?.let { putString("pay_click_name_s", it) }
        orderType?.let { putString("order_type_s", it) }
        packageName?.let { putString("package_s", it) }
        freeTrial?.let { putInt("free_frial_l", it) }
        productId?.let { putString("product_id_s", it) }
        currencyType?.let { putString("currency_type_s", it) }
        amount?.let { putDouble("amount_d", it) }
        paymentName?.let { putString("payment_name_s", it) }
        resultCode?.let { putString("result_code_s", it) }
        payType?.let { putString("pay_type_s", it) }
    }
    // The keys are the trackPurchaseOrder set plus "payment_name_s" and "result_code_s", sent
    // under a separate event id.
    dispatchEventAlt(84024693, bundle)
}

/**
 * 状态变化事件
 *
 * @param name 事件名称
 * @param fromState 起始状态
 * @param toState 目标状态
 */
@JvmStatic
fun trackStateChange(name: String?, fromState: String?, toState: String?) {
    val bundle = Bundle().apply {
        // name is not checked and may be stored as null. The from and to states are left out when
        // null.
        putString("name_s", name)
        fromState?.let { putString("from_state_s", it) }
        toState?.let { putString("to_state_s", it) }
    }
    dispatchEvent(67248245, bundle)
}

/**
 * 内容来源事件
 *
 * @param name 事件名称
 * @param contentId 内容ID
 * @param contentType 内容类型
 * @param contentSource 内容源
 * @param strategy 策略标识
 */
@JvmStatic
fun trackContentSource(
    name: String?,
    contentId: String?,
    contentType: String?,
    contentSource: String?,
    strategy: String?
) {
    val bundle = Bundle().apply {
        // This has no name check. A null name still produces an event with "name_s" mapped to
        // null.
        putString("name_s", name)
        contentId?.let { putString("content_id_s", it) }
        contentType?.let { putString("content_type_s", it) }
        contentSource?.let { putString("content_source_s", it) }
        strategy?.let { putString("strategy_s", it) }
    }
    dispatchEvent(67286389, bundle)
}

/**
 * 内容流程事件
 *
 * @param name 事件名称
 * @param contentId 内容ID
 * @param contentType 内容类型
 * @param categoryId 分类ID
 * @param fromSource 来源标识
 * @param strategy 处理策略
 * @param subClassId 子分类ID
 * @param flag 标记
 * @param toDestination 目标去向
 */
@JvmStatic
fun trackContentFlow(
    name: String?,
    contentId: String? = null,
    contentType: String? = null,
    categoryId: String? = null,
    fromSource: String? = null,
    strategy: String? = null,
    subClassId: String? = null,
    flag: String? = null,
    toDestination: String? = null
) {
    val bundle = Bundle().apply {
        // This has no name check, unlike the guide and categorized events. trackFlaggedEvent never
        // supplies toDestination.
        putString("name_s", name)
        contentId?.let { putString("content_id_s", it) }
        contentType?.let { putString("content_type_s", it) }
        categoryId?.let { putString("category_id_s", it) }
        fromSource?.let { putString("from_source_s", it) }
        strategy?.let { putString("strategy_s", it) }
        subClassId?.let { putString("sub_class_id_s", it) }
        flag?.let { putString("flag_s", it) }
        toDestination?.let { putString("to_destination_s", it) }
    }
    dispatchEvent(67287925, bundle)
}

/** A page was shown: its name, where it was opened from, the resource type, a text and the resource id. */
@JvmStatic
fun logPageShow(name: String, fromSource: String?, type: String? = null, text: String? = null, resourceId: String? = null) {
    trackStyledAction(name = name, fromSource = fromSource, type = type, text = text, container = resourceId)
}

/** A page came to the front again: its name and the story it shows. */
@JvmStatic
fun logPageView(name: String, storyId: String? = null) {
    trackStyledAction(name = name, container = storyId)
}

/** A step of a page: where it happened (contentLocation), on what (objectName), its story and error. */
@JvmStatic
fun logOperation(name: String, fromSource: String? = null, contentLocation: String? = null, objectName: String? = null,
                 storyId: String? = null, errorCode: String? = null) {
    trackStyledAction(name = name, fromSource = fromSource, type = objectName, text = contentLocation, style = errorCode, container = storyId)
}

/** A press on a page: where it was (contentLocation). */
@JvmStatic
fun logClick(name: String, fromSource: String?, contentLocation: String? = null) {
    trackStyledAction(name = name, fromSource = fromSource, text = contentLocation)
}

/** A dialog was shown on a page. */
@JvmStatic
fun logDialogShow(name: String, fromSource: String?, type: String?) {
    trackStyledAction(name = name, fromSource = fromSource, type = type, style = "dialog_show")
}

/** A dialog button was pressed: its name goes to text_s. */
@JvmStatic
fun logDialogClick(name: String, fromSource: String?, type: String?, button: String?) {
    trackStyledAction(name = name, fromSource = fromSource, type = type, text = button, style = "dialog_click")
}

/** The home "create" page's tap (HomeListPresenter): its kind, the item's title and id, as trackWideEvent's type, text and id. */
@JvmStatic
fun trackEvent(name: String?, type: String? = null, title: String? = null, contentId: String? = null) {
    trackWideEvent(name, null, type = type, text = title, id = contentId)
}

/** trackContentLog with its third value named as the template list names it (the failure's kind). */
@JvmStatic
fun trackContentLog(name: String, cost_time: String?) {
    trackContentLog(name, null, cost_time)
}

/** trackContentView under the template list's names: its card (the event name), page, content, strategy and tag. */
@JvmStatic
fun trackContentView(position_id: String?, category: String?, content: String?, content_type: String?, method: String?,
                     position: String?, server_result: String?, rec_id: String?, strategy: String?, normal_tag: String?) {
    trackContentView(name = position_id, container = category, contentId = content, contentType = content_type, flag = method,
        position = position, sessionId = server_result, subClassId = rec_id, strategy = strategy, categoryId = normal_tag)
}

// 私有分发方法封装
private fun dispatchEvent(eventType: Int, bundle: Bundle) {
    // Events are dropped without notice while AppHelper.callback is null. Nothing is queued or
    // retried, so any call made before the callback is set is lost. Each Bundle is built fresh per
    // call and is not touched again after this hand-off.
    AppHelper.getCallback()?.onNotify(eventType, bundle)
}

private fun dispatchEventAlt(eventType: Int, bundle: Bundle) {
    // This follows the same null rule as dispatchEvent but goes through onCommand instead of
    // onNotify. Guide click, pay show, purchase order and payment result events use this path.
    // Moving an event between the two helpers changes which callback method receives it.
    AppHelper.getCallback()?.onCommand(eventType, bundle)
}
}
