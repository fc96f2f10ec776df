/*
 * Starts social-share flows for missions and artifacts by configuring SnsShareActivity.Builder and
 * launching it. shareMission chooses a link, the mission's own or else the configured share link,
 * and stops if neither exists. It then pairs a display text from a string resource with a
 * confirmation text from buildShareText. buildShareText fills the configurable activity
 * description, falling back to a bundled format string, and appends the app description and share
 * link. shareArtifact picks one of three builder setups by its type argument.
 */
package quanodor;

import android.content.Context;
import android.text.TextUtils;

import com.belsaren.quanodor.free.square.bean.Artifact;
import com.belsaren.quanodor.free.square.bean.Mission;
import com.fennomex.camera.lite.square.R;

import defPackage.SnsShareActivity;

public class ShareHelper {

    public static void shareMission(Context context, Mission mission) {
        String shareUrl;
        // The configured link is only a fallback; if both are empty, nothing is launched.
        if (!TextUtils.isEmpty(mission.getShareUrl())) {
            shareUrl = mission.getShareUrl();
        } else {
            shareUrl = SquareConfig.getShareLink();
        }

        if (TextUtils.isEmpty(shareUrl)) {
            return;
        }

        // The confirmation text is built from the mission's own share URL, not the chosen
        // shareUrl, so when only the fallback link exists the second format argument becomes an
        // empty string inside buildShareText.
        String textConfirm = buildShareText(context, mission.getName(), mission.getShareUrl());

        String text = context.getString(R.string.mission_share_text, mission.getName(), shareUrl);
        SnsShareActivity.Builder builder = SnsShareActivity.Builder.create("community_activity_detail");
        builder.setText(text).setImagePath(mission.getHighDensityUrl()).setShareLink(shareUrl)
                .setTargetPackage("com.whatsapp").setTextConformPackage(textConfirm).setPicPriority(false).setExtraArg2(String.valueOf(mission.getMissionId())).startActivity(context);

    }

    /**
     * The result is the formatted description followed by the app description, a space and the
     * share link. The configured description is the format pattern, with the mission description
     * and link as its two arguments; empty or null inputs become "" first. Example: pattern "%s -
     * %s" with "Sunset" and "u" gives "Sunset - u" before the suffix.
     */
    public static String buildShareText(Context context, String missionDes, String missionLink) {
        String cusDes = SquareConfig.getActivityDescription(context);
        String textConfirm;
        try {
            cusDes = TextUtils.isEmpty(cusDes) ? "" : cusDes;
            missionDes = TextUtils.isEmpty(missionDes) ? "" : missionDes;
            missionLink = TextUtils.isEmpty(missionLink) ? "" : missionLink;
            // A pattern with a malformed or mismatched specifier throws here, which sends control
            // to the catch branch and its bundled format string.
            String activityDes = String.format(cusDes, missionDes, missionLink);
            textConfirm = activityDes + SquareConfig.getAppDescription(context) + " " + SquareConfig.getShareLink();
        } catch (Exception e) {
            missionDes = TextUtils.isEmpty(missionDes) ? "" : missionDes;
            missionLink = TextUtils.isEmpty(missionLink) ? "" : missionLink;
            String activityDes = String.format(context.getString(R.string.square_text), missionDes, missionLink);
            textConfirm = activityDes + SquareConfig.getAppDescription(context) + " " + SquareConfig.getShareLink();
        }
        return textConfirm;
    }


    /**
     * Nothing is shared without an image URL. Type 0 shares the image with no target app. Type 1
     * targets WhatsApp with only the app description and share link as confirmation text. Type 2
     * also prepends a description formatted from the artifact's title and description. Any other
     * type launches nothing.
     */
    public static void shareArtifact(Context context, Artifact artifact, int type) {
        if (TextUtils.isEmpty(artifact.getImageUrl())) {
            return;
        }
        String artifactId = String.valueOf(artifact.getId());

        switch (type) {
            case 0:
                SnsShareActivity.Builder.create("community_production_card")
                        .setImagePath(artifact.getImageUrl()).setExtraArg2(artifactId)
                        .startActivity(context);
                break;
            case 1:
                SnsShareActivity.Builder.create("community_production_card").setExtraArg2(artifactId)
                        .setImagePath(artifact.getImageUrl())
                        .setTargetPackage("com.whatsapp").setTextConformPackage(SquareConfig.getAppDescription
                        (context) + " " + SquareConfig.getShareLink()).startActivity(context);
                break;
            case 2:
                String cusDes = SquareConfig.getActivityDescription(context);
                cusDes = TextUtils.isEmpty(cusDes) ? "" : cusDes;
                String remark = TextUtils.isEmpty(artifact.getTitle()) ? "" : artifact.getTitle();
                // Uses the same pattern as buildShareText, but a bad pattern is not caught here,
                // so the exception reaches the caller.
                String activityDes = String.format(cusDes, remark, !TextUtils.isEmpty(artifact.getDescription()) ?
                        artifact.getDescription() : "");
                String textConfirm = activityDes + SquareConfig.getAppDescription(context) + " " + SquareConfig.getShareLink();
                SnsShareActivity.Builder.create("community_production_card").setExtraArg2(artifactId)
                        .setImagePath(artifact.getImageUrl()).setTargetPackage("com.whatsapp")
                        .setTextConformPackage(textConfirm).startActivity(context);
                break;
        }
    }

}
