/*
 * Shows the home page promotion as a dialog. canShow decides whether a promotion may appear on a
 * given activity; showPromotion binds the banner, shows the dialog and marks the banner as shown.
 * Clicks on the image or the action button run the banner's own click handling, while the close
 * button only dismisses. Each show and click is logged with the banner title, and the bound banner
 * is dropped on dismiss, after which the logged title is empty.
 */
package defPackage;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.lite.business.promotion.PromotionBanner;
import com.camera.lite.business.promotion.PromotionManager;
import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;
import com.fennomex.camera.lite.UrlUtils;
import com.fennomex.camera.lite.statistics.EventReporter;
import com.fennomex.camera.lite.utils.ActivityStackUtils;

import quanodor.BaseDialog;
import quanodor.DialogHelper;
import quanodor.PromotionProvider;
import quanodor.ScreenUtils;

/**
 * Home page promotion dialog.
 */

public class PromotionDialog extends BaseDialog implements View.OnClickListener {

    private static final String EMPTY_TEXT = "";
    private ImageView iconView;
    private TextView actionButton;
    private TextView contentView;
    private TextView adIconView;
    private PromotionBanner promotion;

    public static void showPromotion(Activity activity, PromotionProvider manager) {
        // A null manager is replaced with a new PromotionProvider. getPromotion must return a
        // banner here, because bindPromotion reads it without a null check; canShow checks exactly
        // that.
        if (manager == null) {
            manager = new PromotionProvider();
        }
        PromotionBanner promotionBanner = manager.getPromotion();
        PromotionDialog dialog = new PromotionDialog(activity);
        dialog.bindPromotion(promotionBanner);
        DialogHelper.showDialog(dialog);
        manager.markShown(promotionBanner);
    }

    public static boolean canShow(Activity activity, PromotionProvider manager) {
        PromotionBanner promotionBanner = manager.getPromotion();
        if (promotionBanner == null) {
            return false;
        }
        String lastShownActivityName = ActivityStackUtils.getLastActivityName();
        String targetActivityName = activity.getClass().getName();
        // && binds before ||. The result is true when cover mode is on, or when the last recorded
        // activity name is non-empty and equals this activity's class name.
        return PromotionManager.INSTANCE.isCoverEnabled()
                || !TextUtils.isEmpty(lastShownActivityName) && TextUtils.equals(targetActivityName, lastShownActivityName);
    }

    private PromotionDialog(Context context) {
        super(context, BaseDialog.Style.HALF_FULL_STYLE);
        setContentView(R.layout.dialog_home_promotion_layout);
        // Views can be looked up only after setContentView, so initViews follows it.
        initViews();
    }

    private void initViews() {
        actionButton = findViewById(R.id.action_button);
        iconView = findViewById(R.id.iv);
        contentView = findViewById(R.id.tv_content);
        adIconView = findViewById(R.id.tv_ad_icon);
        actionButton.setOnClickListener(this);
        iconView.setOnClickListener(this);
        findViewById(com.ellevan.edit.R.id.close_btn).setOnClickListener(this);
    }

    private void bindPromotion(PromotionBanner promotion) {
        this.promotion = promotion;
        // The same placeholder serves while loading and on error.
        PlaceholderDrawable placeHolder = new PlaceholderDrawable(getContext());
        Glide.with(getContext()).load(UrlUtils.toWebpUrl(promotion.getBannerUrl()))
                .placeholder(placeHolder).error(placeHolder).into(iconView);
        String content = promotion.getDescription();
        // An empty description or button text hides that view instead of leaving a blank one. The
        // ad badge is shown only for UGC banners.
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        } else {
            contentView.setVisibility(View.GONE);
        }
        String button = promotion.getButtonText();
        if (!TextUtils.isEmpty(button)) {
            actionButton.setText(button);
        } else {
            actionButton.setVisibility(View.GONE);
        }
        if (promotion.isUgc()) {
            adIconView.setVisibility(View.VISIBLE);
        } else {
            adIconView.setVisibility(View.GONE);
        }
    }

    private void onActionClick() {
        if (promotion != null) {
            // The title is read for the log before dismissDialog runs, because dismiss sets
            // promotion to null.
            promotion.handleClick(getContext(), "home_promotion_dialog");
        }
        EventReporter.logClick("operation_entrance", "dialog",
                "home_page", promotion == null ? EMPTY_TEXT : promotion.getTitle());
        DialogHelper.dismissDialog(this);
    }

    private void onCloseClick() {
        DialogHelper.dismissDialog(this);
        EventReporter.logClick(
                "close_btn", "dialog", "home_page",
                promotion == null ? EMPTY_TEXT : promotion.getTitle());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // Example: if the screen is 1080 px wide and dpToPx gives 48 px for 16 dp, the dialog
            // is 1080 - 96 = 984 px wide, leaving a 16 dp margin on each side.
            int targetWidth = ScreenUtils.getScreenSize(getContext()).x;
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = targetWidth - ScreenUtils.dpToPx(getContext(), 16.0F) * 2;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void show() {
        super.show();
        // The show event is logged after super.show(), using the banner bound earlier by
        // bindPromotion.
        trackShown();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        promotion = null;
    }

    private void trackShown() {
        EventReporter.logShow(
                "operation_entrance", "dialog", "home_page",
                promotion == null ? EMPTY_TEXT : promotion.getTitle());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The image and the action button lead to the same action; other ids do nothing.
        if (id == R.id.action_button || id == R.id.iv) {
            onActionClick();
        } else if (id == com.ellevan.edit.R.id.close_btn) {
            onCloseClick();
        }
    }
}
