package com.fennomex.camera.lite.store.mode;

/**
 * Plain int codes with default retention. STORY_TEMPLATE and STORY_HISTORY differ by one, so check
 * any new code against every existing value.
 */
public @interface StoreItemType {
    // 拼图背景
    int PUZZLE_BG = 100000;
    // 调色滤镜
    int FILTER = 200000;
    // 故事模版
    int STORY_TEMPLATE = 700000;
    // 故事模版
    int STORY_HISTORY = 700001;
    // 故事模版
    int STORY_VIDEO = 710000;
    // 美背抠图
    int CUTOUT = 800000;
    // 免费包通用 状况
    int SOLID_STATUS = 1000000;
    // 免费包通用 贴纸
    int SOLID_STICKER = 900000;
    int SOLID_FACE_SWAP = 1100000;
    // 免费包通用 Unsplash
    int SOLID_UNSPLASH = 2000000;
    // 艺术边框
    int FRAME = 1500000;
    // 美图塑形
    int SPIRAL = 1600000;
    // 美图特效
    int EFFECTS = 1610000;
    // 美图蒙版
    int MASK = 1620000;

}
