package com.fennomex.camera.lite.square;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.airbnb.lottie.LottieAnimationView;
import com.belsaren.quanodor.free.square.bean.Mission;

import java.util.List;

import defPackage.ArtifactNavigator;
import defPackage.StoreTopicActivity;
import quanodor.SquareConfig;

/**
 * Static holder for the square module's analytics callback and navigator. Both stay null until
 * their setters run, so the getters can return null.
 */
public class SquareManager {
    private static AnalyticsCallback callback;
    private static SquareNavigator navigator;
    private static Mission currentMission;

    public static void setCallback(Context context, AnalyticsCallback callback) {
        SquareManager.callback = callback;
    }

    public static AnalyticsCallback getCallback() {
        return callback;
    }

    /************************** navigator code *****************************/
    public interface SquareNavigator {
        void openMissionPage(Activity activity, Mission mission);

        void openUserProfile(Activity activity, String userId, String source);

        void openMyCenter(Activity activity, String source);

        void openMaterialById(Context context, String id, String material, String materialFrom);

        void onMissionSelected(Context context, String missionName, String missionId, String missionFrom, long timestamp, Mission mission);

        void playGuide(LottieAnimationView uploadView, String path);

        /** Saves a copy of the picture at path (smaller, for upload) and answers the copy's path. */
        String saveBitmapFromPath(Context context, String path);

        /**
         * A mission moment picked on the mission's page (MomentTemplateActivity): its page opens,
         * the mission kept as the current one.
         */
        default void openMission(Activity activity, String formSource, String fromPosition, String artifactJson,
                                 long artifactId, Mission mission) {
            setCurrentMission(mission);
            ArtifactNavigator.openArtifactById(activity, artifactId, formSource, fromPosition);
        }

        /**
         * A topic tapped (a material card's, MaterialCardPresenter): the store's page of that topic
         * id, as its store_topic link opens it.
         */
        default void openTopic(Activity activity, String topicId, String from) {
            activity.startActivity(new Intent(activity, StoreTopicActivity.class)
                    .putExtra("topic", topicId).putExtra("form_source", from));
        }
    }

    public interface AnalyticsCallback {
        void onBundleEvent(int eventId, Bundle bundle);

        void onEvent(String event, String instName, String opt1, String opt2, String opt3);

        void onAltEvent(String event, String instName, String opt1, String opt2, String opt3);
    }

    public static void setNavigator(SquareNavigator navigator) {
        SquareManager.navigator = navigator;
    }

    public static SquareNavigator getNavigator() {
        return navigator;
    }

    /**
     * The mission the editor's current material belongs to. This is process-wide state. Nothing
     * here clears it, so it keeps the last mission set until another mission or null replaces it.
     */
    public static Mission getCurrentMission() {
        return currentMission;
    }

    public static void setCurrentMission(Mission mission) {
        currentMission = mission;
    }

    public static boolean isReady() {
        return SquareConfig.isSquareEnabled();
    }

    /**
     * Returns the first mission in list order whose state is 1 and whose main and sub class both
     * match. Returns null for a null or empty list, or when nothing matches.
     */
    public static Mission findMission(long mainClass, long subClass, List<Mission> list) {
        if (list == null || list.size() == 0) {
            return null;
        }

        Mission mission = null;
        for (Mission e : list) {
            if (1 != e.getState()) {
                continue;
            }

            if (e.getMaterialMainClass() == mainClass &&
                    e.getMaterialSubClass() == subClass) {
                mission = e;
                break;
            }
        }

        return mission;
    }

    /**
     * State is not checked, and the scan keeps going after a hit, so the last matching mission
     * wins. A mission matches on main and sub class when its special subject is 0 or less, or
     * equals theme. For example, with [A subject 0, B subject 5], theme 5 gives B and theme 7
     * gives A.
     */
    public static Mission findMissionByTime(long mainClass, long subClass, long theme, List<Mission> list) {
        if (list == null || list.size() == 0) {
            return null;
        }

        Mission mission = null;
        for (Mission e : list) {
            if (e.getMaterialMainClass() == mainClass &&
                    e.getMaterialSubClass() == subClass) {
                if (e.getMaterialSpecialSubject() <= 0 || e.getMaterialSpecialSubject() == theme) {
                    mission = e;
                }

            }
        }

        return mission;
    }
}
