package com.fennomex.camera.lite.deeplink

import defPackage.ContractUsActivity
import defPackage.H5BrowserActivity
import defPackage.DeeplinkActivity
import defPackage.RewardSubscribeActivity
import defPackage.SelectPhotoActivity

/**
 * Each key is a single path segment registered under authority "com.ptu.photoeditor". A sub-path
 * such as "home/x" does not match. Entry order sets the match codes. Several keys may share one
 * activity: home, store and search all open MainActivity, and select_photo and gallery_page both
 * open SelectPhotoActivity. With mapOf, a repeated key keeps its first position but takes the last
 * value. Screens are named by class name (as the manifest declares them), so that a key whose
 * screen another part builds resolves once that class is in.
 */
val routeTable: Map<String, String> = mapOf(
    "home" to "com.belsaren.quanodor.free.activity.MainActivity", // 首页
    "takephoto" to "defPackage.EditActivity", // 拍摄
    "select_photo" to SelectPhotoActivity::class.java.name, // 相册
    "store" to "com.belsaren.quanodor.free.activity.MainActivity", // 商店
    "store_topic" to "defPackage.StoreTopicActivity", // 商店专题
    "store_res" to "defPackage.EventTracker", // 商店资源
    "camera_setting_page" to "defPackage.SettingsActivity", // 相机设置页
    "contract_us_setting_page" to ContractUsActivity::class.java.name, // 联系我们
    "activities" to H5BrowserActivity::class.java.name, // 活动
    "gallery_page" to SelectPhotoActivity::class.java.name, // 相册
    "square_main" to "defPackage.SquareMainActivity", // 广场
    "square_mission" to "defPackage.ArtifactReporter", // 广场任务
    "square_moment" to "defPackage.SquareMomentActivity", // 广场动态
    "my_center" to "defPackage.MyCenterActivity", // 个人中心
    "user_center" to "defPackage.UserCenterActivity", // 用户中心
    "message_center" to "defPackage.MessageCenterActivity", // 消息中心
    "square_rank" to "defPackage.RankActivity", // 广场排行榜
    "collage" to "defPackage.CollageActivity", // 拼贴
    "search" to "com.belsaren.quanodor.free.activity.MainActivity", // 搜索
    "material_detail" to "defPackage.MaterialDetailActivity", // 素材详情
    "story_category" to "com.ellevan.activity.StoryCategoryActivity", // 剧情分类
    "subscribe" to DeeplinkActivity::class.java.name, // 订阅
    "reward_subscribe" to RewardSubscribeActivity::class.java.name, // 奖励订阅
    "cut_edit" to "defPackage.CutoutEditActivity", // 抠图编辑
    "details_routes" to "defPackage.TemplateLinkActivity", // 模板页
    "grow_old" to "defPackage.GrowOldRouterActivity", // 老化
    "template_detail" to "defPackage.TemplateDetailActivity", // 模板详情
)
