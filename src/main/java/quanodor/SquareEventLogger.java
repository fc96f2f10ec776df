/*
 * Turns square-feature actions into analytics events and hands them to the callback registered
 * with SquareManager. Most methods fill a Bundle whose keys carry a type suffix and pass it with a
 * numeric event id to sendEvent. A few call dedicated callback methods instead. Several events
 * share one id and differ only by name_s. With no callback registered, every method returns
 * without recording anything.
 */
package quanodor;

import android.os.Bundle;

import com.belsaren.quanodor.free.square.bean.Mission;
import com.fennomex.camera.lite.square.SquareManager;

public class SquareEventLogger {

    /**
     * A null mission is logged with id "-1"; the index goes out as text under container_s.
     */
    public static void logChallengeList(Mission mission, int index, String fromSource) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "challenge_list");
        bundle.putString("from_source_s", fromSource);
        //主题ID
        bundle.putString("text_s", String.valueOf(mission == null ? -1L : mission.getMissionId()));
        //主题位置
        bundle.putString("container_s", String.valueOf(index));
        sendEvent(67262581, bundle);
    }

    /**
     * Both the mission id and ext type fall back to -1 when the mission is null.
     */
    public static void logChallengeDetail(Mission mission, String category, String fromSource) {
        SquareManager.AnalyticsCallback callback = SquareManager.getCallback();
        if (callback == null) {
            return;
        }

        callback.onEvent("challenge_detail", fromSource, category,
                String.valueOf(mission == null ? -1L : mission.getMissionId()), String.valueOf(mission == null ? -1 : mission.getExtType()));
    }

    /**
     * Unlike the other builders, the event name comes from the caller and goes under name_s.
     */
    public static void logFlowCard(String flowCardClick, String style, String container, String flag) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", flowCardClick);
        bundle.putString("style_s", style);
        bundle.putString("container_s", container);
        bundle.putString("text_s", flag);
        sendEvent(67262581, bundle);
    }

    /**
     * Fixes the name to "flow_card" and the partner id to "", forwarding the rest in the same
     * order.
     */
    public static void logFlowCardWithParter(String flag, String sessionId, String contentId, String contentType
            , String categoryId, String position, String strategy, String container, String subClassId) {
        logFlowCardFull("flow_card", flag, sessionId, contentId,
                contentType, categoryId, position, strategy, container, subClassId, "");
    }

    /**
     * Each value goes under the key of its name (flag to flag_s, subClassId to sub_class_id_s).
     * Callers pass these by position, so reordering parameters silently moves values between keys.
     */
    public static void logFlowCardFull(String name, String flag, String sessionId, String contentId, String contentType
            , String categoryId, String position, String strategy, String container, String subClassId, String partnerId) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", name);
        bundle.putString("flag_s", flag);
        bundle.putString("session_id_s", sessionId);
        bundle.putString("content_id_s", contentId);
        bundle.putString("content_type_s", contentType);
        bundle.putString("category_id_s", categoryId);
        bundle.putString("position_s", position);
        bundle.putString("strategy_s", strategy);
        bundle.putString("container_s", container);
        bundle.putString("sub_class_id_s", subClassId);
        bundle.putString("parter_id_s", partnerId);
        sendEvent(84036981, bundle);
    }

    /**
     * Like logFlowCardWithParter but without a flag, routed to logFeedCard and so to its separate
     * event id.
     */
    public static void logFlowCardShort(String sessionId, String contentId, String contentType
            , String categoryId, String position, String strategy, String container, String subClassId) {
        logFeedCard("flow_card", sessionId, contentId, contentType, categoryId, position, strategy, container, subClassId, "");
    }

    /**
     * Same keys as logFlowCardFull minus flag_s. Event 84037237 keeps these apart from
     * logFlowCardFull's 84036981.
     */
    public static void logFeedCard(String name, String sessionId, String contentId, String contentType
            , String categoryId, String position, String strategy, String container, String subClassId, String partnerId) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", name);
        bundle.putString("session_id_s", sessionId);
        bundle.putString("content_id_s", contentId);
        bundle.putString("content_type_s", contentType);
        bundle.putString("category_id_s", categoryId);
        bundle.putString("position_s", position);
        bundle.putString("strategy_s", strategy);
        bundle.putString("container_s", container);
        bundle.putString("sub_class_id_s", subClassId);
        bundle.putString("parter_id_s", partnerId);
        sendEvent(84037237, bundle);
    }

    public static void logFeedAction(String tag, String fromSource, String fromPosition, String itemId, String action) {
        SquareManager.AnalyticsCallback callback = SquareManager.getCallback();
        if (callback == null) {
            return;
        }
        callback.onAltEvent(tag, fromSource, fromPosition, itemId, action);
    }

    public static void logFlowRefresh(String type, String container) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "flow_refresh");
        bundle.putString("container_s", container);
        bundle.putString("type_s", type);
        sendEvent(67244405, bundle);
    }

    /**
     * Parameter names differ from their keys: state goes under result_code_s, makeJpgCost under
     * take_l and genCp under file_size_l. Those two are stored as ints with putInt; everything
     * else is stored as a string.
     */
    public static void logPostUpload(String state, String fromSource, String id, String fileType, int textValue
            , String failInfo, int makeJpgCost, int genCp, String linkAddress) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "post_upload");
        bundle.putString("from_source_s", fromSource);
        bundle.putString("file_type_s", fileType);
        bundle.putString("id_s", id);
        bundle.putString("text_s", String.valueOf(textValue));
        bundle.putString("result_code_s", state);
        /// 上传失败的原因
        bundle.putString("result_info_s", failInfo);
        bundle.putInt("take_l", makeJpgCost);
        bundle.putInt("file_size_l", genCp);
        bundle.putString("link_address_s", linkAddress);
        sendEvent(67240821, bundle);
    }


    public static void logMomentUploadState(int resultCode, String text) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "community_moment_upload_state");
        bundle.putString("result_code_s", String.valueOf(resultCode));
        bundle.putString("text_s", text);
        sendEvent(67247477, bundle);

    }


    /**
     * Single exit point for Bundle-based events. An event is dropped if no callback is registered
     * at the moment of the call, so events logged before registration are lost.
     */
    public static void sendEvent(int eventId, Bundle bundle) {
        SquareManager.AnalyticsCallback callback = SquareManager.getCallback();
        if (callback == null) {
            return;
        }
        callback.onBundleEvent(eventId, bundle);
    }

    /**
     * Shares name_s with logUploadDialogCategory but uses a different event id; the
     * category-bearing variant goes to the id used by the challenge events.
     */
    public static void logUploadDialog(String fromSource) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "upload_dialog");
        bundle.putString("from_source_s",fromSource);
        sendEvent(67240565, bundle);
    }

    public static void logUploadDialogCategory(String category, String fromSource) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "upload_dialog");
        bundle.putString("category_s", category);
        bundle.putString("from_source_s",fromSource);
        sendEvent(67262581, bundle);
    }


    /**
     * The position and mission id are sent as decimal strings; the tab id goes under text_s.
     */
    public static void logChallengeReuseTemplate(String tabId, int position, long missionId) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "challenge_reuse_template");
        bundle.putString("position_s",String.valueOf(position));
        bundle.putString("text_s", tabId);
        bundle.putString("id_s", String.valueOf(missionId));
        sendEvent(67262581, bundle);
    }

    /**
     * Pairs with logCommunityReuseGuideCategory the same way: the variant without a category goes
     * to 67240565, the one with a category to 67262581.
     */
    public static void logCommunityReuseGuide(String tabId,String tabName){
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "community_reuse_guide");
        bundle.putString("container_s",tabId);
        bundle.putString("text_s",tabName);
        sendEvent(67240565, bundle);
    }

    public static void logCommunityReuseGuideCategory(String tabId,String tabName,String category){
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "community_reuse_guide");
        bundle.putString("container_s",tabId);
        bundle.putString("text_s",tabName);
        bundle.putString("category_s",category);
        sendEvent(67262581, bundle);
    }


}
