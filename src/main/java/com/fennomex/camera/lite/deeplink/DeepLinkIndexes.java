/*
 * Groups the string values that identify deep link destinations, sectioned into home, square,
 * store, my, template, photo edit and two seasonal routes. The annotation has SOURCE retention and
 * no elements, so it serves only as a holder for its fields. Those fields are implicitly public
 * static final compile-time constants, which are copied into the code that reads them, so changing
 * a value means recompiling every user.
 */
package com.fennomex.camera.lite.deeplink;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DeepLinkIndexes {
    String INDEX_HOME = "home";
    String INDEX_REWARD_SUBSCRIBE = "reward_subscribe";

    // square
    String INDEX_SQUARE_MISSION = "square_mission";
    String INDEX_SQUARE_MAIN = "square_main";
    String INDEX_SQUARE_MOMENT = "square_moment";
    String INDEX_SQUARE_RANK = "square_rank";

    // store
    String INDEX_STORE = "store";
    String INDEX_STORE_RES = "store_res";
    String INDEX_STORE_TOPIC = "store_topic";

    // my
    String INDEX_MY_CENTER = "my_center";
    String INDEX_MESSAGE_CENTER = "message_center";
    String INDEX_USER_CENTER = "user_center";
    String INDEX_SUBSCRIBE = "subscribe";
    String INDEX_GALLERY_PAGE = "gallery_page";
    String INDEX_CAMERA_SETTING_PAGE = "camera_setting_page";

    //template
    String INDEX_MATERIAL_DETAIL = "material_detail";
    String INDEX_SEARCH = "search";

    // photoedit
    String INDEX_TAKEPHOTO = "takephoto";
    String INDEX_SELECT_PHOTO = "select_photo";
    String INDEX_CUT_EDIT = "cut_edit";
    String INDEX_COLLAGE = "collage";
    String INDEX_STORY_CATEGORY = "story_category";
    String INDEX_TEMPLATE_DETAIL = "template_detail";

    // christmas
    String INDEX_CHRISTMAS_ROUTES = "details_routes";

    // grow old
    String INDEX_GROW_OLD_ROUTES = "grow_old";
}
