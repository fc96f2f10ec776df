/*
 * Browses images from one source in a swipeable pager and lets the user mark up to a maximum
 * number of them, then returns the marked paths to the caller. onCreate runs initViews before
 * parseIntent, because parseIntent attaches the select button's listener. Every onResume starts a
 * background thread that queries the image list for the chosen source; showImages then rebuilds
 * the adapter on the UI thread, opens at the requested image and refreshes the selection badge.
 * The fields imagePaths, selectedPaths, currentPath and selected are shared by the page-change
 * callback, the select button and the result sent back, which always carries selectedPaths.
 */
package defPackage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.ellevan.edit.R;
import com.belsaren.quanodor.gallery.utils.MediaUtils;
import com.fennomex.camera.base.BaseActivity;
import com.fennomex.camera.lite.utils.AppConfig;
import com.fennomex.camera.lite.utils.ClickUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import quanodor.DepthPageTransformer;

public class PhotoPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PhotoPager.OnInterceptTouchListener {
   private PhotoPager pager;
   private List<String> imagePaths = null;
   private ArrayList<String> selectedPaths = null;
   private RelativeLayout toolBarLayout;
   private TextView countText;
   private ImageView selectButton;
   private PhotoPagerAdapter adapter = null;
   private String currentPath = null;
   /**
    * The default of 9 is replaced by the extra_arg1 intent value.
    */
   private int maxSelectCount = 9;
   /**
    * 0 means DCIM, 1 an album bucket (which uses bucketId) and 2 all pictures, as chosen in
    * parseIntent.
    */
   private int fromType = 0;
   private long bucketId = 0L;
   /**
    * Mirrors the select button icon and decides whether the next tap adds or removes the current
    * image.
    */
   private boolean selected = false;
   /**
    * Taps are throttled by ClickUtils. An unselected image is added only while the selection is
    * below the maximum, with no duplicates, and the badge shows the new total; for example, 2
    * already selected gives "3". At the maximum, for example 9 of 9, a toast is shown and the
    * image stays unselected. A selected image is removed and the badge hidden.
    */
   View.OnClickListener selectClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         if (!ClickUtils.canClick()) {
            return;
         }
         if (!PhotoPreviewActivity.this.selected) {
            if (PhotoPreviewActivity.this.selectedPaths.size() < PhotoPreviewActivity.this.maxSelectCount) {
               if (!PhotoPreviewActivity.this.selectedPaths.contains(PhotoPreviewActivity.this.currentPath)) {
                   PhotoPreviewActivity.this.selectedPaths.add(PhotoPreviewActivity.this.currentPath);
               }

               PhotoPreviewActivity.this.countText.setVisibility(View.VISIBLE);
               int size = PhotoPreviewActivity.this.selectedPaths.size();
               PhotoPreviewActivity.this.countText.setText(String.valueOf(size));
               PhotoPreviewActivity.this.setSelectState(true);
            } else {
               String message = String.format(PhotoPreviewActivity.this.getString(R.string.max_select_counts), PhotoPreviewActivity.this.maxSelectCount);
               Toast.makeText(PhotoPreviewActivity.this, message, Toast.LENGTH_SHORT).show();
               PhotoPreviewActivity.this.setSelectState(false);
               PhotoPreviewActivity.this.countText.setText("");
               PhotoPreviewActivity.this.countText.setVisibility(View.GONE);
            }
         } else {
            if (PhotoPreviewActivity.this.selectedPaths.contains(PhotoPreviewActivity.this.currentPath)) {
               PhotoPreviewActivity.this.selectedPaths.remove(PhotoPreviewActivity.this.currentPath);
               PhotoPreviewActivity.this.countText.setText("");
               PhotoPreviewActivity.this.countText.setVisibility(View.GONE);
            } else {
               PhotoPreviewActivity.this.countText.setText("");
               PhotoPreviewActivity.this.countText.setVisibility(View.GONE);
            }

            PhotoPreviewActivity.this.setSelectState(false);
         }

      }
   };
   private View noPhotoLayout;

   private void setSelectState(boolean selected) {
      this.selected = selected;
      if (selected) {
         // Only the button icon changes here; the count badge is updated by the callers.
         this.selectButton.setImageDrawable(this.getResources().getDrawable(R.drawable.common_select));
      } else {
         this.selectButton.setImageDrawable(this.getResources().getDrawable(R.drawable.common_select_no));
      }

      this.selectButton.invalidate();
   }

   @Override
   public PhotoPager.TouchArea getTouchArea(float oldX, float oldY) {
      if (this.imagePaths != null && this.imagePaths.size() != 0) {
         if (this.adapter == null) {
            return PhotoPager.TouchArea.NONE;
         } else {
            int currentItem = this.pager.getCurrentItem();
            PhotoPageView pageView = (PhotoPageView)this.pager.findViewWithTag(currentItem);
            if (pageView == null) {
               return PhotoPager.TouchArea.NONE;
            } else {
               boolean leftEdge = pageView.canScrollLeft(oldX, oldY);
               boolean rightEdge = pageView.canScrollRight(oldX, oldY);
               if (leftEdge) {
                  if (rightEdge) {
                     return PhotoPager.TouchArea.BOTH;
                  } else {
                     return PhotoPager.TouchArea.LEFT;
                  }
               } else {
                  return rightEdge ? PhotoPager.TouchArea.RIGHT : PhotoPager.TouchArea.NONE;
               }
            }
         }
      } else {
         return PhotoPager.TouchArea.NONE;
      }
   }

   @Override
   public void onBackPressed() {
      this.finishWithResult();
   }

   private void loadImages() {
      (new Thread(new Runnable() {
         @Override
         public void run() {
            if (PhotoPreviewActivity.this.fromType == 0) {
               PhotoPreviewActivity activity = PhotoPreviewActivity.this;
               activity.imagePaths = MediaUtils.getPicturePaths(activity, true);
            } else if (PhotoPreviewActivity.this.fromType == 1) {
               PhotoPreviewActivity activity = PhotoPreviewActivity.this;
               activity.imagePaths = MediaUtils.getBucketPicturePaths(activity, activity.bucketId);
            } else if (PhotoPreviewActivity.this.fromType == 2) {
               PhotoPreviewActivity activity = PhotoPreviewActivity.this;
               activity.imagePaths = MediaUtils.getImagePaths(activity);
            }

            // An empty result shows the no-photo layout on the UI thread; otherwise showImages
            // posts the pager rebuild to the UI thread itself.
            if (PhotoPreviewActivity.this.imagePaths.size() == 0) {
               PhotoPreviewActivity.this.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     PhotoPreviewActivity.this.noPhotoLayout.setVisibility(0);
                  }
               });
            } else {
               PhotoPreviewActivity.this.showImages();
            }

         }
      }, "Gallery Fetch Image List")).start();
   }

   /**
    * Reads the path at the pager's current index, clamped to the last image; for example, with 5
    * paths and index 7 it returns the path at index 4. Returns null when there are no paths.
    */
   private String getCurrentPath() {
      if (this.imagePaths != null && this.imagePaths.size() != 0) {
         int currentItem = this.pager.getCurrentItem();
         if (currentItem >= this.imagePaths.size()) {
            currentItem = this.imagePaths.size() - 1;
         }

         return this.imagePaths.get(currentItem);
      } else {
         return null;
      }
   }

   private void parseIntent() {
      Intent intent = this.getIntent();
      if (intent != null) {
         // A missing extra_data list becomes an empty list, so the select and result code can use
         // selectedPaths directly.
         this.selectedPaths = intent.getStringArrayListExtra("extra_data");
         this.maxSelectCount = intent.getIntExtra("extra_arg1", 9);
         if (this.selectedPaths == null) {
            this.selectedPaths = new ArrayList<>();
         }
      }

      String fromTypeExtra = intent.getStringExtra("fromtype");
      String imagePath = intent.getStringExtra("imagepath");
      // The imagepath extra picks the image the pager opens at; showImages falls back to the first
      // image if it is not in the list.
      if (imagePath != null) {
         this.currentPath = imagePath;
      }

      if (fromTypeExtra.equals("DCIM")) {
         this.fromType = 0;
      } else if (fromTypeExtra.equals("ALBUM")) {
         // Only the ALBUM source reads a bucket id, with 0 as the default.
         this.bucketId = intent.getLongExtra("bucketID", 0L);
         this.fromType = 1;
      } else if (fromTypeExtra.equals("ALLPICTURE")) {
         this.fromType = 2;
      }

      this.selectButton.setOnClickListener(this.selectClickListener);
   }

   void handleBack() {
      // Throttled like the select button, so repeated taps on the back button finish only once.
      if (!ClickUtils.canClick()) {
         return;
      }
      this.finishWithResult();
   }

   private void initViews() {
      this.pager = (PhotoPager)this.findViewById(com.ptu.photoeditor.R.id.preview_pager);
      this.toolBarLayout = (RelativeLayout)this.findViewById(com.ptu.photoeditor.R.id.preview_toolBarLayout);
      this.countText = (TextView)this.findViewById(com.ptu.photoeditor.R.id.preview_count);
      this.selectButton = (ImageView)this.findViewById(com.ptu.photoeditor.R.id.select_btn);
      this.noPhotoLayout = this.findViewById(R.id.no_photo_gallery_layout);

      this.findViewById(com.ptu.photoeditor.R.id.preview_back).setOnClickListener(view -> onBackClick(view));
   }

   private void initPager() {
      // The adapter and the pager listeners are set up only when no adapter exists, and the
      // adapter is attached only when the pager has none.
      if (this.adapter == null) {
         this.adapter = new PhotoPagerAdapter(this);
         this.pager.addOnPageChangeListener(this);
         this.pager.setOnInterceptTouchListener(this);
         this.pager.setPageTransformer(true, new DepthPageTransformer());
      }

      if (this.pager.getAdapter() == null) {
         this.pager.setAdapter(this.adapter);
      }

   }

   private void onBackClick(View view) {
      this.handleBack();
   }

   @Override
   public int getLayoutId() {
      return com.ptu.photoeditor.R.layout.activity_photo_preview;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (AppConfig.shouldLayoutFullScreen()) {
         // FLAG_LAYOUT_IN_SCREEN | FLAG_LAYOUT_NO_LIMITS
         this.getWindow().addFlags(768);
      }

      this.initViews();
      this.parseIntent();
   }

   @Override
   protected void onResume() {
      super.onResume();
      this.loadImages();
   }

   @Override
   public void onDestroy() {
      // The pager is detached from the adapter before the adapter's items and the path list are
      // cleared.
      this.pager.setAdapter(null);
      PhotoPagerAdapter pagerAdapter = this.adapter;
      if (pagerAdapter != null) {
         pagerAdapter.clearPageItems();
      }

      this.adapter = null;
      List<String> paths = this.imagePaths;
      if (paths != null) {
         paths.clear();
      }

      this.pager.addOnPageChangeListener(null);
      this.pager.setOnInterceptTouchListener(null);
      super.onDestroy();
   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
   }

   private void showImages() {
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            // The adapter is dropped first so initPager builds a new one for the fresh list
            // instead of reusing the old one.
            PhotoPreviewActivity.this.pager.setAdapter(null);
            PhotoPreviewActivity.this.adapter = null;
            PhotoPreviewActivity.this.initPager();
            int index;
            if (PhotoPreviewActivity.this.currentPath != null && PhotoPreviewActivity.this.imagePaths != null) {
               // The opening index is the position of currentPath, or 0 when it is null or not
               // found; for example, a deleted image opens the pager at the first image, and
               // currentPath then points to that image.
               index = PhotoPreviewActivity.this.imagePaths.indexOf(PhotoPreviewActivity.this.currentPath);
            } else {
               index = 0;
            }

            if (index == -1) {
               index = 0;
            }

            if (PhotoPreviewActivity.this.imagePaths != null && PhotoPreviewActivity.this.imagePaths.size() > 0) {
               PhotoPreviewActivity.this.currentPath = PhotoPreviewActivity.this.imagePaths.get(index);
               PhotoPreviewActivity.this.noPhotoLayout.setVisibility(8);
            } else {
               PhotoPreviewActivity.this.noPhotoLayout.setVisibility(0);
            }

            // The adapter gets the list before the page is set, and the selection badge is
            // refreshed last so it matches the page shown.
            PhotoPreviewActivity.this.adapter.replaceItems(PhotoPreviewActivity.this.imagePaths, index);
            PhotoPreviewActivity.this.setCurrentPage(index);
            PhotoPreviewActivity.this.updateSelectState();
         }
      });
   }

   private void updateSelectState() {
      // Walks the selection in order until it finds currentPath; for example, with selection [a,
      // b, c] and current image b the badge reads "2". If the image is not selected, the badge is
      // cleared and hidden.
      Iterator<String> iterator = this.selectedPaths.iterator();
      // 1-based position of the current image in the selection
      int position = 1;
      boolean found = false;

      while (iterator.hasNext()) {
         String path = iterator.next();
         if (this.currentPath != null && path != null && this.currentPath.equals(path)) {
            found = true;
            break;
         }

         ++position;
      }

      if (found) {
         this.setSelectState(true);
         this.countText.setVisibility(View.VISIBLE);
         this.countText.setText(String.valueOf(position));
      } else {
         this.countText.setText("");
         this.countText.setVisibility(View.GONE);
         this.setSelectState(false);
      }
   }

   @Override
   public void onPageSelected(int position) {
      // currentPath is taken from the pager rather than from position, using the clamped lookup in
      // getCurrentPath.
      this.currentPath = this.getCurrentPath();
      this.updateSelectState();
   }

   @Override
   public void onPageScrollStateChanged(int state) {
   }

   private void setCurrentPage(int position) {
      this.pager.setCurrentItem(position);
      // The toolbar is hidden when the page being shown is at the adapter's findAdIndex position,
      // and shown for every other page.
      if (this.adapter.findAdIndex() == position) {
         this.hideToolBar();
      } else {
         this.showToolBar();
      }

   }

   private void finishWithResult() {
      Intent intent = new Intent();
      // Both the system back key and the back button return through here, always with result code
      // -1 and the current selection under extra_data.
      intent.putStringArrayListExtra("extra_data", this.selectedPaths);
      this.setResult(-1, intent);
      this.finish();
   }

   private void hideToolBar() {
      // INVISIBLE keeps the toolbar's space in the layout, so the pager does not shift when it
      // hides.
      this.toolBarLayout.setVisibility(View.INVISIBLE);
   }

   private void showToolBar() {
      this.toolBarLayout.setVisibility(View.VISIBLE);
   }

   @Override
   public void finish() {
      super.finish();
   }
}
