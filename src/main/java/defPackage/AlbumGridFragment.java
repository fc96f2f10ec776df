/*
 * Shows the pictures of one album (bucket) in a three-column grid with native ads mixed in, and
 * either opens a tapped picture or hands it back to the caller. onCreateView reads the launch
 * arguments and wires the views. onResume registers with GalleryDataManager under "GRID ACTIVITY"
 * and asks it to load ALBUMITEM for bucketId. onGalleryEvent then copies the album's paths into
 * items, builds the adapter, runs the entrance animation and starts the ad load. Shown ads are
 * inserted into both the adapter and items, so items holds String paths and ad objects side by
 * side, and click handling skips anything that is not a String. Long press starts selection; the
 * top and bottom bars follow the selected count until exitSelectMode resets them.
 */
package defPackage;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ptu.photoeditor.R;
import com.belsaren.quanodor.free.model.DownloadTask;
import com.fennomex.camera.lite.AdLauncher;
import com.belsaren.quanodor.gallery.listener.GalleryActionListener;
import com.belsaren.quanodor.gallery.model.GalleryEvent;
import com.belsaren.quanodor.gallery.model.Picture;
import com.fennomex.camera.lite.ad.ListAdController;
import com.fennomex.camera.lite.statistics.EventReporter2;
import com.fennomex.camera.lite.utils.AppConfig;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.fennomex.camera.lite.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import quanodor.BaseFragment;
import quanodor.ContentListener;
import quanodor.GalleryAdapter;
import quanodor.GalleryCallback;
import quanodor.GalleryDataManager;
import quanodor.NativeAdBean;
import quanodor.SelectedPictures;

public class AlbumGridFragment extends BaseFragment implements GalleryActionListener,
    AlbumTopBar.TopBarListener, AlbumBottomBar.BottomBarListener, GalleryCallback {

  private GalleryAdapter adapter = null;
  /**
   * Paths from the album, plus any ads inserted at their grid positions; null until the first
   * ALBUMITEM event and again after onDestroy.
   */
  private List<Object> items = null;
  private int orientation = 0;

  RecyclerView photoGrid;

  RelativeLayout gridParent;

  TextView noPhotoText;

  AlbumToolbar toolbar;

  AlbumBottomBar bottomBar;

  AlbumTopBar topBar;

  private boolean fromHomeEdit = false;
  private boolean fromOuterIntent = false;
  private boolean chooseImageMode = false;
  private String bucketName = null;
  private String formSource = "";
  private long bucketId = 0;
  /**
   * While true, a tap toggles selection instead of opening the picture; picker mode sets it from
   * the start.
   */
  private boolean selectMode = false;
  private boolean enableLongPress = false;
  private int editMode;
  private bolts.CancellationTokenSource cancellationSource = new bolts.CancellationTokenSource();
  private ListAdController nativeAdLoader;

  /**
   * Point the grid scales up from in animateEntrance, worked out from the tapped album view's
   * bounds in initViews.
   */
  private int pivotX;
  private int pivotY;
  /**
   * Keeps the entrance animation to once per fragment instance, although onGalleryEvent can run
   * many times.
   */
  private boolean entranceAnimated = false;

  private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
    @Override
    public int getSpanSize(int position) {
      // Items the adapter marks as full-span take all 3 columns; every other cell, and every cell
      // while there is no adapter, takes 1.
      return (adapter != null && adapter.isFullSpanItem(position)) ? 3 : 1;
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_grid, container, false);

    // Arguments are read first because bindToolbar needs bucketName for the title.
    readArguments();
    initViews(view);
    bindToolbar();
    return view;
  }

  private void initViews(View view) {
    if (getArguments() != null) {
      int x = getArguments().getInt("viewX", 0);
      int y = getArguments().getInt("viewY", 0);
      int width = getArguments().getInt("viewWidth", 0);
      int height = getArguments().getInt("viewHeight", 0);
      // Example: viewX 30 and viewWidth 300 give pivotX 30 + 100 = 130, a third of the way into
      // the source view; missing arguments give 0.
      this.pivotX = x + width / 3;
      this.pivotY = y + height / 3;
    }
    photoGrid = (RecyclerView) view.findViewById(R.id.galleryGrid);
    gridParent = (RelativeLayout) view.findViewById(R.id.gridViewParent);
    noPhotoText = (TextView) view.findViewById(R.id.no_photo_found);
    toolbar = view.findViewById(R.id.album_toolbar);
    bottomBar = view.findViewById(R.id.album_bottom_controlles);
    topBar = view.findViewById(R.id.album_top_controlles);
    topBar.setListener(this);
    bottomBar.setListener(this);
    bottomBar.setFromSource("gallery_albums_list_selected");
    // Three columns, matching the full-span size in spanSizeLookup and the count refreshGrid sets
    // again.
    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
    gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
    photoGrid.setLayoutManager(gridLayoutManager);
    // The listener keeps items aligned with the adapter, so a position in one means the same entry
    // in the other.
    nativeAdLoader = new ListAdController(getContext(), 7, "QUANODOR2_AlbumDetailFeeds_Native_0007", new ListAdController.AdListener() {
      @Override
      public void onAdShown(int position, NativeAdBean nativeAd, boolean isFirstShow) {
        // A position equal to the size appends at the end; larger positions are dropped, and later
        // entries in items shift by one.
        if (adapter != null && items != null && position <= items.size()) {
          adapter.insertAd(position, nativeAd, isFirstShow);
          items.add(position, nativeAd);
        }
      }

      @Override
      public void onAdReplaced(int position, NativeAdBean nativeAd) {
        if (adapter != null && items != null && position <= items.size()) {
          // Only the adapter is updated; the entry in items stays a non-String, so clicks still
          // skip it.
          adapter.updateAd(position, nativeAd);

        }
      }

      @Override
      public void onDataChanged() {
        // The host is told about ad changes only if it is still alive and implements
        // ContentListener.
        if (getActivity() != null && !getActivity().isFinishing()) {
          if (getActivity() instanceof ContentListener) {
            ((ContentListener) getActivity()).onAdStateChanged(true);
          }
        }
      }
    }, photoGrid);

    // Changed items are redrawn in place, without the cross-fade change animation, e.g. when
    // selection toggles.
    if (photoGrid.getItemAnimator() != null) {
      ((SimpleItemAnimator) photoGrid.getItemAnimator()).setSupportsChangeAnimations(false);
    }
  }

  private void readArguments() {
    if (getArguments() != null) {
      bucketName = getArguments().getString("bucket");
      formSource = getArguments().getString("form_source");
      bucketId = getArguments().getLong("bucketID", 0L);
      fromHomeEdit = getArguments().getBoolean("isFromHomeEdit", false);
      enableLongPress = getArguments().getBoolean("EnableLongPress", false);
      editMode = getArguments().getInt("EDIT_MODE", 0);
      fromOuterIntent = getArguments().getBoolean("isFromOuterIntent", false);
      chooseImageMode =
          getArguments().getBoolean("isChooseImage", false);

      // Picker mode comes from the host activity, so the grid starts in select mode there.
      if (isPickerMode()) {
        selectMode = true;
      }
    }
  }


  private void bindToolbar() {
    toolbar.setup();
    // Without a bucket argument the title falls back to the generic photos string.
    toolbar.setTitleText(
        bucketName == null ? getString(
            com.ellevan.edit.R.string.photos) : bucketName);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloads on the first resume, after the gallery flag is cleared, or when the view has been
    // recreated without an adapter. The same key is
    // unregistered in onDestroy.
    if (items == null || !AppConfig.galleryUpToDate || photoGrid.getAdapter() == null) {
      // Register gallery activity as a listener for albums
      GalleryDataManager.getInstance().registerListener("GRID ACTIVITY", this);
      requestAlbumItems();
    }
  }

  @Override
  public void onDestroy() {
    GalleryDataManager.getInstance().unregisterListener("GRID ACTIVITY");
    if (cancellationSource != null) {
      cancellationSource.cancel();
    }
    // The adapter is detached from the RecyclerView before it is released.
    photoGrid.setAdapter(null);

    if (adapter != null) {
      adapter.release();
    }
    if (bottomBar != null) {
      bottomBar.release();
    }
    adapter = null;
    if (items != null) {
      items.clear();
    }
    items = null;
    super.onDestroy();
  }

  private void setupAdapter() {
    // The adapter is made once and reused for later gallery events; only the RecyclerView binding
    // is repeated.
    if (adapter == null) {
      adapter = new GalleryAdapter(getContext(), isPickerMode());
      adapter.setListener(this);
    }
    photoGrid.setAdapter(adapter);
    if (isPickerMode()) {
      adapter.setSelectMode(true);
    }
  }

  private void requestAlbumItems() {
    // The loaded list is read in onGalleryEvent when the manager reports ALBUMITEM for this
    // listener.
    GalleryDataManager.getInstance().load(GalleryEvent.ALBUMITEM, bucketId);
  }

  private void updateOrientation() {
    Display display = getActivity().getWindowManager().getDefaultDisplay();
    // Portrait maps to 0 and the 90 and 270 rotations map to 1; the grid is refreshed afterwards
    // either way.
    switch (display.getRotation()) {
      case Surface.ROTATION_0:
        orientation = 0;
        break;
      case Surface.ROTATION_90:
        orientation = 1;
        break;
      case Surface.ROTATION_180:
        break;
      case Surface.ROTATION_270:
        orientation = 1;
        break;
    }
    refreshGrid();
  }

  private void refreshGrid() {
    // The span count is always 3 here, whatever the orientation.
    if (photoGrid.getLayoutManager() != null && photoGrid.getLayoutManager() instanceof GridLayoutManager) {
      GridLayoutManager gridLayoutManager = (GridLayoutManager) photoGrid.getLayoutManager();
      gridLayoutManager.setSpanCount(3);
    }
    // The adapter must already exist, so this runs only after setupAdapter.
    adapter.setItems(items);
  }

  @Override
  public void onPicturesUpdated(final List<Picture> selected) {
    // Runs after an action on the chosen pictures; the adapter takes the new list, then
    // onActionFinished redraws and leaves select mode.
    adapter.updatePictures(selected);
    onActionFinished();
  }

  @Override
  public void onActionFinished() {
    adapter.notifyDataSetChanged();
    // The count is read before exitSelectMode hides the top bar.
    topBar.updateCount(adapter.getSelectedPaths().size(), items.size());
    exitSelectMode();
  }

  @Override
  public void exitSelectMode() {
    selectMode = false;
    adapter.setSelectMode(selectMode);
    topBar.setVisibility(View.GONE);
    bottomBar.updateActions(View.GONE, null, null);
    toolbar.setVisibility(View.VISIBLE);
  }

  @Override
  public void onSelectAll(boolean selectMode) {
    if (adapter != null) {
      // The flag is passed on as it is; updateSelectionUi then redraws the bars from the adapter's
      // selection.
      adapter.selectAll(selectMode);
      updateSelectionUi();
    }
  }

  @Override
  public boolean handleBackPressed() {
    // Picker mode always returns true; in select mode the first press only leaves select mode and
    // returns false.
    if (isPickerMode()) {
      return true;
    }
    if (adapter != null && adapter.isSelectMode()) {
      exitSelectMode();
      return false;
    } else {
      return true;
    }
  }

  private void selectItemAt(int position) {
    // Out-of-range positions and ad entries are ignored, so only picture paths can be selected.
    if (position >= 0 && position < items.size()) {
      Object item = items.get(position);
      if (!(item instanceof String)) {
        return;
      }
      adapter.toggleSelection((String) item, position);
      updateSelectionUi();
    }
  }

  private void updateSelectionUi() {
    // In picker mode the bars are not touched; selection lives only in the adapter.
    if (isPickerMode()) {
      return;
    }
    int selectedCount = adapter.getSelectedPaths().size();
    int totalItems = items.size();
    topBar.updateCount(selectedCount, totalItems);
    // Any selection hides the toolbar, shows the top bar and hands the selected paths, wrapped as
    // Picture objects, to the bottom bar. Dropping to zero hides only the bottom actions;
    // selectMode and the top bar stay as they are until exitSelectMode.
    if (selectedCount > 0) {
      selectMode = true;
      adapter.setSelectMode(selectMode);
      toolbar.setVisibility(View.GONE);
      topBar.setVisibility(View.VISIBLE);
      HashSet<Picture> picturePaths = new HashSet<>();
      for (String string : adapter.getSelectedPaths()) {
        Picture picture = new Picture(getContext());
        picture.setPath(string);
        picturePaths.add(picture);
      }
      bottomBar.updateActions(View.VISIBLE, picturePaths, ((AppCompatActivity) getActivity()).getSupportFragmentManager());
    } else {
      bottomBar.updateActions(View.GONE, null, null);
    }
  }

  private boolean isPickerMode() {
    // Returns false with no activity, a finishing activity or a host that is not a
    // ContentListener.
    if (getActivity() != null && !getActivity().isFinishing()) {
      if (getActivity() instanceof ContentListener) {
        return ((ContentListener) getActivity()).isPickMode();
      }
    }
    return false;
  }

  @Override
  public void onGalleryEvent(GalleryEvent event) {
    // Every other event type is ignored.
    if (event == GalleryEvent.ALBUMITEM) {
      if (items == null) {
        items = new ArrayList<>();
      }
      List<String> tempItems = GalleryDataManager.getInstance().getAlbumItems();
      // A null list leaves the current items as they are; on the first event that is the new empty
      // list.
      if (tempItems == null) {
        return;
      }
      // Clearing also drops ads inserted earlier; loadAds at the end lets the ad listener put them
      // back.
      items.clear();
      items.addAll(tempItems);

      if (items != null && items.size() > 0) {
        noPhotoText.setVisibility(View.GONE);
        gridParent.setVisibility(View.VISIBLE);
        animateEntrance();
        setupAdapter();
        refreshGrid();
        // updateOrientation calls refreshGrid again, so the adapter receives the items twice on
        // each load.
        updateOrientation();
        if (isPickerMode()) {
          SelectedPictures selectedPictures = SelectedPictures.getInstance();
          // The earlier selection is restored only when pruneMissingFiles() returns true.
          if (selectedPictures.pruneMissingFiles()) {
            adapter.restoreSelection(selectedPictures.getSelectedPaths());
          }
        }
      } else {
        //If the album has no photos to be shown, remove fragment
        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        if (trans != null) {
          trans.remove(this);
          trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commitAllowingStateLoss();
        }
      }
      if (nativeAdLoader != null) {
        // Ads are requested after every album load, including one that emptied the grid.
        nativeAdLoader.loadAds();
      }
    }
  }

  private void animateEntrance() {
    final RelativeLayout parent = gridParent;
    if (parent == null) {
      return;
    }
    if (!entranceAnimated) {
      gridParent.setPivotX(pivotX);
      gridParent.setPivotY(pivotY);
      entranceAnimated = true;
      // Alpha and scale both run from 0.25 to 1 over 250 ms around the pivot, so the grid fades in
      // as it grows.
      ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.25f, 1.0f);
      valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
      valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
          float scale = (float) animator.getAnimatedValue();
          gridParent.setAlpha(scale);
          gridParent.setScaleX(scale);
          gridParent.setScaleY(scale);
        }
      });
      valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
      valueAnimator.setDuration(250L);
      valueAnimator.start();
    }
  }

  private int getHostMode() {
    if (getActivity() != null) {
      // The host must implement ContentListener; with no activity the mode is 0.
      return ((ContentListener) getActivity()).getHostMode();
    }
    return 0;
  }

  @Override
  public void onItemClick(View view, int position) {
    // Guards against stale positions, since ad inserts can change the size of items.
    if (view == null || items == null || position < 0 || position >= items.size()) {
      return;
    }
    Object item = items.get(position);
    if (!(item instanceof String)) {
      return;
    }
    // The click is reported before the branch, so taps in select mode are reported too.
    EventReporter2.reportContainerEvent("gallery_photo_click", formSource, null, null, "albums");
    String imagePath = (String) item;
    if (selectMode) {
      selectItemAt(position);
    } else {
      // Opening is skipped when ClickUtils.canClick() returns false.
      if (!ClickUtils.canClick()) {
        return;
      }
      //fetch image from any viewgroup or view
      ViewGroup viewGroup = null;
      if (view instanceof ViewGroup) {
        viewGroup = (ViewGroup) view;
      } else {
        return;
      }
      if (viewGroup.getChildCount() == 0) {
        return;
      }
      // The first child must be a GalleryImageView or a FrameLayout whose first child is one; any
      // other layout does nothing.
      View childView = viewGroup.getChildAt(0);
      GalleryImageView mImageView = null;
      //check whether its of imageview type
      if (childView instanceof GalleryImageView || childView instanceof FrameLayout) {
        if (childView instanceof FrameLayout) {
          mImageView = (GalleryImageView) ((FrameLayout) childView).getChildAt(0);
        } else {
          mImageView = (GalleryImageView) childView;
        }
        // Nothing opens until getImageLoadingStatus() returns true; before that a long toast shows
        // grid_image_loading.
        if (mImageView != null && mImageView.getImageLoadingStatus()) {
          // The branches are checked in order: home edit, non-zero edit mode, outer intent, choose
          // image, then the detail screen. For example, isFromHomeEdit true with EDIT_MODE 21
          // opens the photo editor, not the cutout editor.
          if (fromHomeEdit) {
            if (position > -1 && position < items.size()) {
              AdLauncher.openPhotoEditor(getContext(), imagePath, "gallery_page", formSource);
            }
          } else if (editMode != 0) {
            // Mode 21 goes to the cutout editor, flagged when the path contains "/Sticker/"; other
            // non-zero modes open the editor with the host's mode.
            if (editMode == 21) {
              DownloadTask task = new DownloadTask();
              task.source = "gallery_page";
              task.formSource = formSource;
              CutoutEditActivity.launchProjectEdit(getContext(), task, imagePath, imagePath.contains("/Sticker/"));
            } else {
              // openPhotoEditorAt is the form of this call (activity, path, from, source, mode)
              AdLauncher.openPhotoEditorAt(getActivity(), imagePath, "gallery_page", formSource, getHostMode());
            }
          } else if (fromOuterIntent) {
            if (!TextUtils.isEmpty(imagePath)) {
              File file = new File(imagePath);
              // The picture's file URI is returned as the result data, and the activity finishes.
              Intent _data = new Intent(null, FileUtils2.getFileUri(getActivity(), file));
              getActivity().setResult(Activity.RESULT_OK, _data);
              getActivity().finish();
            }
          } else if (chooseImageMode) {
            if (!TextUtils.isEmpty(imagePath)) {
              Intent intent = new Intent();
              File file = new File(imagePath);
              // The caller gets the path, source type and bucket as extras, plus the file URI as
              // data.
              intent.putExtra("imagepath", imagePath);
              intent.putExtra("fromtype", "ALBUM");
              intent.putExtra("bucketID", bucketId);
              intent.putExtra("bucketName", bucketName);
              intent.setData(FileUtils2.getFileUri(getActivity(), file));
              getActivity().setResult(Activity.RESULT_OK, intent);
              getActivity().finish();
            }
          } else { //Launch detail activity on image click
            EventReporter2.reportEvent("photos_page", "gallery_page");
            final Intent intent = new Intent(getContext(), ImageDetailActivity.class);
            if (position > -1 &&
                position < items.size()) {
              intent.putExtra("imagePath", imagePath);
            }
            // The detail screen receives the bucket, so it can show this album's pictures.
            intent.putExtra("showGridButton", false);
            intent.putExtra("isFromDCIM", false);
            intent.putExtra("bucketAvailable", true);
            intent.putExtra("bucketName", bucketName);
            intent.putExtra("bucketID", bucketId);
            intent.putExtra("form_source", "gallery_page");
            startActivity(intent);
          }
        } else {
          Toast.makeText(getContext()
                  .getApplicationContext(),
              getString(com.ellevan.edit.R.string.grid_image_loading), Toast.LENGTH_LONG)
              .show();
        }
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (nativeAdLoader != null) {
      // The ad controller ends with the view; the adapter and items are released later, in
      // onDestroy.
      nativeAdLoader.destroy();
    }
  }

  @Override
  public boolean onItemLongClick(View view, int position) {
    // Long press starts selection only when EnableLongPress was passed and selection is not
    // already on; true is returned in every case.
    if (enableLongPress && !selectMode) {
      selectItemAt(position);
    }
    return true;
  }
}
