/*
 * Shows one-time onboarding overlays: hand-gesture hints on the camera screen and a highlighted
 * cutout guide on the gallery page. Camera hints need the camera permission to be accepted. Each
 * hint has its own flag in SettingsManager, set before the hint appears, so it shows at most once.
 * The cutout guide is kept in currentGuide so that dismissGuide and its close button can remove
 * it. Its layout callback places the guide views from the anchor's window rectangle and records
 * that the guide was shown.
 */
package defPackage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ellevan.edit.R;
import com.belsaren.quanodor.free.model.DownloadTask;
import com.belsaren.quanodor.free.widget.LottieUtils;
import com.fennomex.camera.lite.statistics.EventReporter;
import com.fennomex.camera.lite.utils.SettingsManager;

import org.hercules.prm.PermissionManager;
import org.hercules.prm.PermissionState;

import quanodor.FeatureSwitch;
import quanodor.GuideView;
import quanodor.HandGestureView;
import quanodor.HighlightShape;

public class GuideHelper {

    /**
     * Holds the cutout guide while it may be on screen. showCutoutGuide sets it; dismissGuide or
     * the close button clears it.
     */
    static GuideView currentGuide;

    public static void showSwipeUpGuide(Context context) {
        if (context == null) {
            return;
        }

        PermissionManager permissionManager = PermissionManager.getInstance(context);
        PermissionState permissionState = permissionManager.checkPermission(Manifest.permission.CAMERA);
        if (PermissionState.FLAG_PERMISSIOIN_ACCEPT != permissionState) {
            return;
        }

        if (SettingsManager.getInstance().getBoolean("take_photo_switch_camera_guide_shown")) {
            return;
        }

        // The flag is stored before the Activity check, so a non-Activity context also uses up the
        // one-time hint.
        SettingsManager.getInstance().putBoolean("take_photo_switch_camera_guide_shown", true);

        if (context instanceof Activity) {
            new HandGestureView.Builder((Activity) context)
                    .setText(context.getResources().getString(R.string.swipe_up))
                    .setGestureType(0)
                    .build().show();
        }
    }

    public static void dismissGuide() {
        if (currentGuide != null) {
            if (currentGuide.isShown()) {
                currentGuide.dismiss();
            }
            // The reference is cleared even when the guide is no longer shown, so a later call
            // does nothing.
            currentGuide = null;
        }
    }

    public static GuideView showCutoutGuide(Context context, View guideAnchor) {
        if (context == null || guideAnchor == null) {
            return null;
        }

        // Example: an anchor at window position (100, 200) sized 80x60 gives Rect(100, 200, 180,
        // 260). The highlight is then centered at (140, 230) with the same 80x60 size.
        final Rect guideHotArea = getViewRect(guideAnchor);
        if (context instanceof Activity) {
            // The guide is stored before show() so dismissGuide can reach it. A non-Activity
            // context gets no guide and null.
            currentGuide = new GuideView.Builder((Activity) context)
                    .setLayout(com.ptu.photoeditor.R.layout.gallery_guide_layout,
                            contentView -> setupGuideViews(guideHotArea, contentView))
                    .setShape(HighlightShape.ROUNDED_RECTANGLE)  // 指定手电筒（高亮区域）形状
                    .setHighlightArea(guideHotArea.centerX(), guideHotArea.centerY(),
                            guideHotArea.width(), guideHotArea.height())// 设置手电筒（高亮区域）扫描范围
                    .setOnActionClickListener(from -> onGuideActionClick(context, from))
                    .build()
                    .setInterceptKeys(true)
                    .setHaloEnabled(true)
                    .create();
            currentGuide.show();
            return currentGuide;
        } else {
            return null;
        }
    }

    private static void setupGuideViews(final Rect guideHotArea, View contentView) {
        final TextView guideTextView = (TextView) contentView.findViewById(com.ptu.photoeditor.R.id.tv_sample_guide_1);
        String text = guideTextView.getContext().getString(com.ptu.photoeditor.R.string.sample_guide_1);
        // Replaces the color code inside the HTML string resource, so the highlighted words use
        // #FF2D67 instead of #00D07A.
        text = text.replaceAll("#00D07A", "#FF2D67");
        // The Html.fromHtml overload that takes flags exists from API 24; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            guideTextView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            guideTextView.setText(Html.fromHtml(text));
        }

        final TextView guideTextViewTwo = (TextView) contentView.findViewById(com.ptu.photoeditor.R.id.tv_sample_guide_2);
        String textTwo = guideTextViewTwo.getContext().getString(com.ptu.photoeditor.R.string.sample_guide_2);
        textTwo = textTwo.replaceAll("#00D07A", "#FF2D67");
        if (Build.VERSION.SDK_INT >= 24) {
            guideTextViewTwo.setText(Html.fromHtml(textTwo, Html.FROM_HTML_MODE_COMPACT));
        } else {
            guideTextViewTwo.setText(Html.fromHtml(textTwo));
        }

        View decorateView = contentView.findViewById(com.ptu.photoeditor.R.id.guide_icon_decorate);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) decorateView.getLayoutParams();
        // Window coordinates from the anchor are used directly as margins, offset by multiples of
        // dp_12. Example with dp12 = 36 px and a hot area of (100, 200, 180, 260): the decoration
        // goes to left 144, top 128; the tips text to top 368; the hand animation to left 72, top
        // 230.
        int dp12 = (int) decorateView.getResources().getDimension(R.dimen.dp_12);
        layoutParams.leftMargin = guideHotArea.right - dp12;
        layoutParams.topMargin = guideHotArea.top - dp12 * 2;
        decorateView.setLayoutParams(layoutParams);

        View tipsTextView = contentView.findViewById(com.ptu.photoeditor.R.id.ll_tips_text);
        RelativeLayout.LayoutParams tipsParams = (RelativeLayout.LayoutParams) tipsTextView.getLayoutParams();
        tipsParams.topMargin = guideHotArea.bottom + dp12 * 3;
        tipsTextView.setLayoutParams(tipsParams);

        contentView.findViewById(R.id.iv_close).setOnClickListener(v -> onGuideCloseClick(v));

        LottieAnimationView handGestureLottieView = contentView.findViewById(R.id.lottie_view);
        RelativeLayout.LayoutParams handGestureParams = (RelativeLayout.LayoutParams) handGestureLottieView.getLayoutParams();

        handGestureParams.leftMargin = guideHotArea.right - dp12 * 3;
        handGestureParams.topMargin = guideHotArea.centerY();
        handGestureLottieView.setLayoutParams(handGestureParams);
        LottieUtils.loadAnimation(handGestureLottieView, "hand_touch.json");

        // The shown flag and the show event are recorded when the guide layout is set up, not when
        // the guide is dismissed.
        FeatureSwitch.putBoolean("key_gallery_already_show_guide", true);
        EventReporter.logShowEvent("cutout_guide", null, null, "gallery_page",
                null, null, null, null, 0L, 0L);
    }

    private static void onGuideCloseClick(View guideView) {
        if (currentGuide != null) {
            // Any exception from dismissing is swallowed, so the reference is still cleared and
            // the close click is still logged.
            try {
                currentGuide.dismiss();
            } catch (Exception e) {
            }
            currentGuide = null;
        }
        EventReporter.logClickEvent("cutout_guide", null, null, "close",
                "gallery_page", null, null, null);
    }

    private static void onGuideActionClick(Context context, String from) {
        // Opens the cutout editor with the source tagged as gallery_page and guide, then logs the
        // click. The guide itself is not dismissed here.
        DownloadTask downloadContentInfo = new DownloadTask();
        downloadContentInfo.fromPage = "gallery_page";
        downloadContentInfo.fromSource = "guide";
        CutoutEditActivity.launchProjectEdit(context, downloadContentInfo,
                "guide", false);

        EventReporter.logClickEvent("cutout_guide", null, null, "guide",
                "gallery_page", null, null, null);
    }

    public static Rect getViewRect(View view) {
        // getLocationInWindow gives coordinates relative to the window, not the screen. Before
        // layout, width and height are 0 and the rectangle is empty.
        int[] location = new int[2];
        view.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
        return new Rect(location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static void showTakePhotoGuide(Context context, int modeType) {
        if (context == null) {
            return;
        }

        PermissionManager permissionManager = PermissionManager.getInstance(context);
        PermissionState permissionState = permissionManager.checkPermission(Manifest.permission.CAMERA);
        if (PermissionState.FLAG_PERMISSIOIN_ACCEPT != permissionState) {
            return;
        }
        String content = "";
        String configKey = "";

        // Only modes 0, 1 and 2 map to a flag and a text. Any other value leaves configKey empty,
        // and the method returns before anything is stored.
        switch (modeType) {
            case 0:
                configKey = "take_photo_change_mode_guide_shown";
                content = context.getResources().getString(R.string.take_photo_change_mode_tip);
                break;
            case 1:
                configKey = "take_photo_switch_filter_guide_shown";
                content = context.getResources().getString(R.string.swipe_left);
                break;
            case 2:
                configKey = "take_photo_switch_poster_guide_shown";
                content = context.getResources().getString(R.string.take_photo_switch_poster_tip);
                break;
        }

        if (TextUtils.isEmpty(configKey)) {
            return;
        }

        if (SettingsManager.getInstance().getBoolean(configKey)) {
            return;
        }

        // Marked as shown before display, the same as in showSwipeUpGuide.
        SettingsManager.getInstance().putBoolean(configKey, true);

        if (context instanceof Activity) {
            new HandGestureView.Builder((Activity) context)
                    .setText(content)
                    .setGestureType(1)
                    .build().show();
        }
    }

    public static boolean dismissHandGestureGuide(Activity activity) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        // The decor view is reached as the grandparent of android.R.id.content and searched for
        // the tag the hand-gesture view carries; that grandparent must be a ViewGroup. Returns
        // true only when a view was found and dismissed.
        ViewGroup decorView = (ViewGroup) contentView.getParent().getParent();
        HandGestureView handGestureView = (HandGestureView) decorView.findViewWithTag("HandGestureViewTag");
        if (handGestureView != null) {
            handGestureView.dismiss();
            return true;
        }
        return false;
    }
}
