/*
 * Lists each deep-link path with the activity it opens; DeepLinkRouter reads this map once, in
 * order, to register paths and assign match codes.
 */
package com.fennomex.camera.lite.deeplink

import com.ellevan.activity.StoryCategoryActivity
import com.belsaren.quanodor.free.activity.MainActivity
import com.fennomex.camera.base.BaseActivity
import defPackage.EditActivity
import defPackage.TemplateLinkActivity
import defPackage.SelectPhotoActivity
import defPackage.GrowOldRouterActivity
import defPackage.SettingsActivity
import defPackage.ContractUsActivity
import defPackage.H5BrowserActivity
import defPackage.CutoutEditActivity
import defPackage.MyCenterActivity
import defPackage.UserCenterActivity
import defPackage.TemplateDetailActivity
import defPackage.CollageActivity
import defPackage.StoreTopicActivity
import defPackage.EventTracker
import defPackage.MaterialDetailActivity
import defPackage.MessageCenterActivity
import defPackage.SquareMainActivity
import defPackage.ArtifactReporter
import defPackage.SquareMomentActivity
import defPackage.RankActivity
import defPackage.DeeplinkActivity
import defPackage.RewardSubscribeActivity

/**
 * Order matters, since DeepLinkRouter numbers entries by position. Inserting a path renumbers the
 * ones after it, which is harmless only because the matcher and activityMap are filled in the same
 * pass. A link's path must equal a key exactly, so /home/extra does not resolve. Several paths
 * share a target: home, store and search all open MainActivity, and select_photo and gallery_page
 * both open SelectPhotoActivity. The target class alone therefore cannot tell which path was used;
 * only the intent's data can. Keys must be unique, because mapOf keeps the last value for a
 * repeated key.
 */
val routeTable: Map<String, Class<out BaseActivity>> = mapOf(
    "home" to MainActivity::class.java, // 首页
    "takephoto" to EditActivity::class.java, // 拍摄
    "select_photo" to SelectPhotoActivity::class.java, // 相册
    "store" to MainActivity::class.java, // 商店
    "store_topic" to StoreTopicActivity::class.java, // 商店专题
    "store_res" to EventTracker::class.java, // 商店资源
    "camera_setting_page" to SettingsActivity::class.java, // 相机设置页
    "contract_us_setting_page" to ContractUsActivity::class.java, // 联系我们
    "activities" to H5BrowserActivity::class.java, // 活动
    "gallery_page" to SelectPhotoActivity::class.java, // 相册
    "square_main" to SquareMainActivity::class.java, // 广场
    "square_mission" to ArtifactReporter::class.java, // 广场任务
    "square_moment" to SquareMomentActivity::class.java, // 广场动态
    "my_center" to MyCenterActivity::class.java, // 个人中心
    "user_center" to UserCenterActivity::class.java, // 用户中心
    "message_center" to MessageCenterActivity::class.java, // 消息中心
    "square_rank" to RankActivity::class.java, // 广场排行榜
    "collage" to CollageActivity::class.java, // 拼贴
    "search" to MainActivity::class.java, // 搜索
    "material_detail" to MaterialDetailActivity::class.java, // 素材详情
    "story_category" to StoryCategoryActivity::class.java, // 剧情分类
    "subscribe" to DeeplinkActivity::class.java, // 订阅
    "reward_subscribe" to RewardSubscribeActivity::class.java, // 奖励订阅
    "cut_edit" to CutoutEditActivity::class.java, // 抠图编辑
    "details_routes" to TemplateLinkActivity::class.java, // 模板页
    "grow_old" to GrowOldRouterActivity::class.java, // 老化
    "template_detail" to TemplateDetailActivity::class.java, // 模板详情
)
