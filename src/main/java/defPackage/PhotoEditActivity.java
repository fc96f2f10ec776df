/*
 * Runs the photo editing screen for several entry modes: plain editing, returning a result to the
 * caller, collage ("puzzle") editing and screenshot editing. Static launchers put those modes into
 * intent extras; onCreate reads the extras, builds an EditSession, registers it, and builds a
 * PhotoEditPage on it that supplies the whole content view and reports back through the
 * EditListener callbacks. When editing finishes, onEditComplete sends the saved image to the
 * caller, the community publish screen or the next edit screen, depending on the mode. onDestroy
 * undoes the setup from onCreate: it destroys the page, unregisters and destroys the session, and
 * releases the image segmenter.
 */
package defPackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ellevan.edit.R;
import com.belsaren.quanodor.free.community.activity.CommunityPublishLauncher;
import com.belsaren.quanodor.free.community.bean.PublishBean;
import com.belsaren.quanodor.free.helper.TemplateTrackHelper;
import com.belsaren.quanodor.free.model.DownloadTask;
import com.belsaren.quanodor.free.square.bean.Mission;
import com.belsaren.quanodor.free.text.model.CustomTextInfo;
import com.belsaren.quanodor.gallery.model.GalleryEvent;
import com.fennomex.camera.base.BaseActivity;
import com.fennomex.camera.lite.permission.PermissionChecker;
import com.fennomex.camera.lite.statistics.EventReporter;
import com.fennomex.camera.lite.utils.EventBusUtils;

import quanodor.ActivityCleaner;
import quanodor.CommunityConfigKt;
import quanodor.CutoutMenuProvider;
import quanodor.EditListener;
import quanodor.EditSession;
import quanodor.EditSessionRegistry;
import quanodor.GalleryDataManager;
import quanodor.RomNotchDetector;
import quanodor.StatusBarUtils;

public class PhotoEditActivity extends BaseActivity implements EditListener {
   private EditSession editSession;
   private PhotoEditPage editPage;
   private String imagePath;
   private String formSource;
   private String style;
   private boolean isForResult;
   private boolean isFromPuzzle;
   private boolean isFromScreenShot;
   private String puzzleType;
   private int menuId;
   private Mission mission = null;
   private PermissionChecker permissionChecker;
   private int pictureCount;
   private boolean isDone = false;
   private boolean isAutoFinish;
   private int toWhere;
   private boolean restoreFragments = true;

   /**
    * With toWhere 0 and cutout develop mode on, the image goes to CutoutEditActivity with a
    * DownloadTask carrying source and style; for example, toWhere 1 always opens this activity,
    * with toWhere stored as extra_to_where.
    */
   public static void start(Context context, String imagePath, String source, String style, int toWhere) {
      if (context != null) {
         if (toWhere == 0 && CutoutMenuProvider.isCutDevelopMode()) {
            DownloadTask task = new DownloadTask();
            task.source = source;
            task.style = style;
            CutoutEditActivity.launchEdit(context, task, imagePath);
         } else {
            Intent intent = new Intent(context, PhotoEditActivity.class);
            intent.putExtra("image_path", imagePath);
            intent.putExtra("form_source", source);
            intent.putExtra("extra_style", style);
            intent.putExtra("extra_to_where", toWhere);
            context.startActivity(intent);
         }

      }
   }

   /**
    * Like start but never diverts to the cutout editor; the isAutoFinish extra makes
    * onEditComplete finish this activity after handing off the result.
    */
   public static void startWithAutoFinish(Context context, String imagePath, String source, String style, int toWhere, boolean autoFinish) {
      if (context != null) {
         Intent intent = new Intent(context, PhotoEditActivity.class);
         intent.putExtra("image_path", imagePath);
         intent.putExtra("form_source", source);
         intent.putExtra("extra_style", style);
         intent.putExtra("extra_to_where", toWhere);
         intent.putExtra("isAutoFinish", autoFinish);
         context.startActivity(intent);
      }
   }

   /**
    * extra_tag set to true puts the activity in result mode, so onEditComplete returns the saved
    * path to the caller instead of opening another screen; extra_to_where is absent, so toWhere
    * reads as 0.
    */
   public static void startForResult(Activity activity, int requestCode, String imagePath, String source, String style) {
      if (activity != null) {
         Intent intent = new Intent(activity, PhotoEditActivity.class);
         intent.putExtra("image_path", imagePath);
         intent.putExtra("form_source", source);
         intent.putExtra("extra_style", style);
         intent.putExtra("extra_tag", true);
         activity.startActivityForResult(intent, requestCode);
      }
   }

   /**
    * Puzzle mode carries the puzzle type and picture count so they can be passed on when editing
    * completes; the mission extra is only added when one is given.
    */
   public static void startPuzzle(Context context, String puzzleType, int pictureCount, String imagePath, Mission mission, String source) {
      if (context != null) {
         Intent intent = new Intent(context, PhotoEditActivity.class);
         intent.putExtra("image_path", imagePath);
         intent.putExtra("form_source", source);
         intent.putExtra("picture_count", pictureCount);
         intent.putExtra("puzzle_type", puzzleType);
         intent.putExtra("puzzle_from", true);
         if (mission != null) {
            intent.putExtra("extra_b_b_m", mission);
         }
         context.startActivity(intent);
      }
   }

   /**
    * The menu id and screenshot flag are later handed to the page's setMissionType.
    */
   public static void startFromScreenShot(Context context, String imagePath, String source, String style, int menuId) {
      if (context != null) {
         Intent intent = new Intent(context, PhotoEditActivity.class);
         intent.putExtra("image_path", imagePath);
         intent.putExtra("form_source", source);
         intent.putExtra("extra_style", style);
         intent.putExtra("extra_menu_id", menuId);
         intent.putExtra("extra_screen_shot_from", true);
         context.startActivity(intent);
      }
   }

   @Override
   public int getLayoutId() {
      // Returns 0 because onCreate sets the content view from the page's own createView instead of
      // from a layout id.
      return 0;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Result codes are dispatched by value: 101 applies a text sticker, 1100 posts an event,
      // 10001 forwards the result code to the page, 20002 resumes editing, and any other code goes
      // to the superclass.
      if (requestCode != 101) {
         if (requestCode != 1100) {
            if (requestCode != 10001) {
               if (requestCode != 20002) {
                  super.onActivityResult(requestCode, resultCode, data);
               } else if (resultCode == -1 && this.editPage != null) {
                  this.editPage.onResumeEdit();
               }
            } else if (this.editPage != null) {
               this.editPage.onFragmentResult(resultCode);
            }
         } else {
            // For 1100 an EventMessage with code 4 is posted whatever the result code was.
            EventBusUtils.post(new EventBusUtils.EventMessage(4));
         }
      } else if (resultCode == -1) {
         // On a -1 result for 101, the sticker bitmap and text info are read from the shared
         // TextStickerCache instead of the intent; only the is_new flag comes from the intent,
         // defaulting to true.
         boolean isNew = data.getBooleanExtra("is_new", true);
         CustomTextInfo info = TextStickerCache.INSTANCE.getTextInfo();
         Bitmap bitmap = TextStickerCache.INSTANCE.getBitmap();

         this.editPage.applyTextSticker(bitmap, info, isNew);
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Clearing the saved support-fragments entry before super.onCreate stops the fragment
      // manager from restoring old fragments, so the page is always rebuilt from the intent.
      this.restoreFragments = false;
      if (savedInstanceState != null) {
         savedInstanceState.putParcelable("android:support:fragments", null);
      }

      super.onCreate(savedInstanceState);
      if (this.permissionChecker == null) {
         this.permissionChecker = new PermissionChecker();
      }
      // The gallery permission check runs before the extras are read and before any image is
      // decoded.
      this.permissionChecker.check(this, "gallery", true);
      if (this.getIntent() != null) {
         this.imagePath = this.getIntent().getStringExtra("image_path");
         this.formSource = this.getIntent().getStringExtra("form_source");
         this.style = this.getIntent().getStringExtra("extra_style");
         this.isForResult = this.getIntent().getBooleanExtra("extra_tag", false);
         this.isFromPuzzle = this.getIntent().getBooleanExtra("puzzle_from", false);
         this.pictureCount = this.getIntent().getIntExtra("picture_count", 0);
         this.puzzleType = this.getIntent().getStringExtra("puzzle_type");
         this.mission = (Mission)this.getIntent().getParcelableExtra("extra_b_b_m");
         this.menuId = this.getIntent().getIntExtra("extra_menu_id", 0);
         this.isFromScreenShot = this.getIntent().getBooleanExtra("extra_screen_shot_from", false);
         this.toWhere = this.getIntent().getIntExtra("extra_to_where", 0);
         this.isAutoFinish = this.getIntent().getBooleanExtra("isAutoFinish", false);
      }

      boolean noImage;
      // noImage is true when the path extra is missing or empty, and the session is told whether
      // it has an image.
      if (TextUtils.isEmpty(this.imagePath)) {
         noImage = true;
      } else {
         noImage = false;
      }

      // The session is created before the page because the page is built on it; the registry entry
      // made here is removed in onDestroy.
      this.editSession = new EditSession(noImage, this.isFromPuzzle);
      EditSessionRegistry.register(this.editSession);
      this.editPage = new PhotoEditPage(this, this.editSession);
      this.editPage.setListener(this);
      // The toWhere value from the launcher, 0 when absent, is given to the page as its start
      // delay height.
      this.editPage.setStartDelayHeight(this.toWhere);
      if (this.isFromPuzzle) {
         this.editPage.setMissionMode(this.mission, this.isFromPuzzle);
      }

      if (this.isFromScreenShot) {
         this.editPage.setMissionType(this.menuId, this.isFromScreenShot);
      }

      // The page's view becomes the entire content; the findViewById call below only works after
      // this line.
      this.setContentView(this.editPage.createView(this.getLayoutInflater()));
      if (this.isFromPuzzle) {
         this.findViewById(com.ptu.photoeditor.R.id.edit_canvas_view).setBackgroundResource(R.drawable.common_light_repeat);
      }

      // On devices with a display notch, the status bar is made transparent and the layout goes
      // full screen into the cutout area.
      if (RomNotchDetector.hasNotch(this)) {
         StatusBarUtils.setTransparent(this);
         StatusBarUtils.setFullScreen(this, true);
         StatusBarUtils.setCutoutMode(this, true);
      }

      // initPage runs after the content view exists; it sets the form source and then asks the
      // page to decode the image path.
      this.initPage();
      BrushStroke.updateSizes(this);
      GalleryDataManager.getInstance().load(GalleryEvent.ALBUMSET, 0L);
      EventReporter.logStyled("photo_edit_page", this.formSource, this.style);
      ImageSegmenter.INSTANCE.init(this);
      TemplateTrackHelper.trackEvent("edit_page_show");
   }

   @Override
   public void onBackPressed() {
      // The page returns true when back should go ahead; only then is the cancel logged and the
      // activity closed, otherwise the page keeps the back press.
      if (this.editPage.handleBackPressed()) {
         EventReporter.logStyled("back_btn", "photo_edit_page", this.formSource);
         TemplateTrackHelper.trackEvent("edit_click_cancel");
         super.onBackPressed();
      }

   }

   @Override
   public void onCloseClick() {
      this.finish();
      EventReporter.logStyled("back_btn", "photo_edit_page", this.formSource);
   }

   @Override
   public void onEditComplete(String savedPath, String originalPath, Mission mission) {
      // isDone is set first so that finish() below skips the custom exit animation.
      this.isDone = true;
      // The modes are checked in order: result mode first, then puzzle, then plain editing, so a
      // result-mode launch never opens the publish or next-edit screens.
      if (this.isForResult) {
         Intent intent = new Intent();
         // The saved file path is returned as the intent's data URI with result code -1.
         intent.setData(Uri.parse(savedPath));
         this.setResult(-1, intent);
         this.finish();
      } else if (this.isFromPuzzle) {
         DownloadTask task = new DownloadTask();
         task.source = "collage_photoedit_page";
         // When the primary community flag is on, the result opens the publish screen with the
         // saved image and original template path, marked "puzzle"; otherwise the next edit screen
         // gets the puzzle type and picture count too.
         if (CommunityConfigKt.isPrimaryFlagEnabled()) {
            PublishBean bean = new PublishBean();
            bean.setVideoPreviewPath(savedPath);
            bean.setTemplateImagePath(originalPath);
            bean.setFrom("puzzle");
            CommunityPublishLauncher.launch(this, bean, task);
         } else {
            EditActivityLauncher.start(this, savedPath, originalPath, task, mission, this.puzzleType, this.pictureCount);
         }

         // Puzzle mode always closes this screen after handing off.
         this.finish();
      } else {
         DownloadTask task = new DownloadTask();
         task.source = "photo_edit_page";
         if (CommunityConfigKt.isPrimaryFlagEnabled()) {
            PublishBean bean = new PublishBean();
            bean.setVideoPreviewPath(savedPath);
            bean.setTemplateImagePath(originalPath);
            bean.setFrom("edit");
            CommunityPublishLauncher.launch(this, bean, task);
         } else {
            EditActivityLauncher.start(this, savedPath, originalPath, task, mission);
         }
         TemplateTrackHelper.trackEvent("edit_done");
         // Plain editing stays open after the hand-off unless auto-finish was requested or the
         // stored setting, read with default 1, is 0.
         if (this.isAutoFinish || SettingsStore.getInt("SaNr0fW", 1) == 0) {
            this.finish();
         }

      }
   }

   @Override
   protected void onDestroy() {
      // Teardown runs in reverse of onCreate: the page first, then the session's registry entry,
      // the session and its data holder, and finally the segmenter started in onCreate.
      super.onDestroy();
      PhotoEditPage page = this.editPage;
      if (page != null) {
         page.onDestroy();
      }

      EditSessionRegistry.unregister(this.editSession);
      ActivityCleaner.clean(this);
      EditSession session = this.editSession;
      if (session != null) {
         session.destroy();
         this.editSession.getDataHolder().clear();
      }

      ImageSegmenter.INSTANCE.release();
   }

   @Override
   protected void onResume() {
      super.onResume();
      PhotoEditPage page = this.editPage;
      if (page != null) {
         page.onHide();
      }

   }

   private void initPage() {
      this.editPage.setFormSource(this.formSource);
      this.editPage.onDecodeRequest(this.imagePath);
   }

   @Override
   public void finish() {
      super.finish();
      // The custom transition plays only when other activities sit below this one and editing did
      // not complete; after onEditComplete the default animation is used.
      if (!this.isTaskRoot() && !this.isDone) {
         this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
      }
   }
}
