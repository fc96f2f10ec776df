/*
 * Shows the gallery's albums as a two-column grid with native ads mixed in, and lets the user
 * open, create or delete albums. onCreate builds the GalleryFileManager that deletes albums and
 * reports back through onDeleteResult. onCreateView reads its settings from the host activity when
 * that activity is a ContentListener, then builds a fresh AlbumAdapter and ad manager after
 * releasing any earlier ones. The adapter calls back through AlbumClickListener: onAlbumsLoaded
 * starts the ads, a click opens an album through the activity, and a long click leads to a popup,
 * then a ConfirmDialog, then deleteAlbum in onConfirm. selectedAlbum carries the chosen album from
 * the long click to the confirm step.
 */
package defPackage;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ptu.photoeditor.R;
import com.belsaren.quanodor.gallery.model.AlbumItem;
import com.fennomex.camera.lite.ad.NativeFlowAdManager;
import com.fennomex.camera.lite.statistics.EventReporter2;
import com.fennomex.camera.lite.utils.ClickUtils;

import quanodor.AdPlacementKeys;
import quanodor.AlbumAdapter;
import quanodor.BaseFragment;
import quanodor.ContentListener;
import quanodor.GalleryDataManager;
import quanodor.GalleryFileManager;
import quanodor.HomeLauncher;
import quanodor.NativeAdBean;

public class AlbumFragment extends BaseFragment implements
        NameInputDialog.NameInputListener, ConfirmDialog.Listener, AlbumAdapter.AlbumClickListener,
        GalleryFileManager.DeleteCallback {

    /**
     * Rebuilt on each onCreateView and released in onDestroy, so the span lookup and the ad
     * callbacks check it for null before use.
     */
    private AlbumAdapter albumAdapter = null;
    /**
     * Tag passed to event reports, the ad manager and the camera launch; it stays null unless the
     * host activity implements ContentListener.
     */
    private String formSource = null;

    /**
     * Read from the host activity; when false, the add button is gone and long clicks never open
     * the delete popup.
     */
    private boolean showAddButton = true;

    RecyclerView albumGridView;
    LinearLayout noPhotoLayout;
    View addButton;

    /**
     * When true, the next onResume skips the adapter reload, and onResume then clears it again.
     */
    private boolean pendingRefresh;

    /**
     * Created on the first qualifying long click and reused for later ones.
     */
    private PopupWindow deletePopup = null;
    /**
     * Album from the last long click; both the popup's delete entry and onConfirm act on this
     * value.
     */
    private AlbumItem selectedAlbum = null;

    private GalleryFileManager albumPresenter = null;

    private NativeFlowAdManager adManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delete callback is set here, before any long click can reach deleteAlbum, so every
        // result arrives at onDeleteResult.
        albumPresenter = new GalleryFileManager(getContext());
        albumPresenter.setDeleteCallback(this);

        FragmentActivity activity = getActivity();
        if (activity instanceof ContentListener) {
            // onCreateView reads this value again, so the later reading is the one used once the
            // view exists.
            formSource = ((ContentListener) activity).getFormSource();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_album, container, false);

        FragmentActivity activity = getActivity();
        if (activity instanceof ContentListener) {
            showAddButton = ((ContentListener) activity).isShowAddButton();
            formSource = ((ContentListener) activity).getFormSource();
        }

        findViews(v);
        bindNoPhotoIcon(v);

        if (showAddButton) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }

        // Dimension values are cast to whole pixels and handed to GridSpacingDecoration as the gap
        // between grid cells.
        int space_left = (int) getResources().getDimension(
                com.ellevan.edit.R.dimen.album_grid_padding_left);
        int space_top = (int) getResources().getDimension(
                com.ellevan.edit.R.dimen.album_grid_padding_top);

        // The fragment's view can be rebuilt while the fragment lives on, so an ad manager or
        // adapter from an earlier view is released first rather than left tied to a dead grid.
        if (adManager != null) {
            adManager.release();
            adManager = null;
        }
        if (albumAdapter != null) {
            albumAdapter.release();
        }

        albumAdapter = new AlbumAdapter(getContext(), isCameraPage(), this);

        // Two spans per row; spanSizeLookup lets the adapter mark positions that fill both
        // columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        albumGridView.setLayoutManager(layoutManager);
        albumGridView
                .addItemDecoration(new GridSpacingDecoration(space_left, space_top));
        albumGridView.setAdapter(albumAdapter);

        addButton.setOnClickListener(addClickListener);

        // The ad manager receives the grid view and a listener; ads it produces are pushed into
        // the adapter, which places them among the albums.
        adManager = new NativeFlowAdManager(getContext(), 39,
                AdPlacementKeys.editFeedsTopKeyAlias, 40,
                AdPlacementKeys.editFeedsKeyAlias, formSource, new NativeFlowAdManager.AdEventListener() {
            @Override
            public void onAdShownWithFlag(int requestCode, NativeAdBean bean, boolean fromCache) {
                if (albumAdapter != null) {
                    albumAdapter.onAdLoaded(requestCode, bean, fromCache);
                }
            }

            @Override
            public void onAdShown(int requestCode, NativeAdBean bean) {
                if (albumAdapter != null) {
                    albumAdapter.onAdRefreshed(requestCode, bean);
                }
            }

            @Override
            public void onEvent(int requestCode, Bundle bundle) {

            }
        }, albumGridView
        );

        return v;
    }

    private View.OnClickListener deleteClickListener = this::onPopupDeleteClick;

    /**
     * The popup is dismissed whatever was tapped; only the delete entry goes on, and only while an
     * album is still selected.
     */
    private void onPopupDeleteClick(View v) {
        if (deletePopup != null) {
            deletePopup.dismiss();
        }

        int v_id = v.getId();

        if (v_id == R.id.popup_delete) {
            if (selectedAlbum == null) {
                return;
            }

            String title = getResources().getString(
                    com.ellevan.edit.R.string.tips);
            String message = getResources().getString(
                    com.ellevan.edit.R.string.gallery_delete_album_tip);

            String ok = getResources().getString(
                    com.camera.menu.R.string.confirm);
            String cancel = getResources().getString(
                    com.ellevan.edit.R.string.camera_internal_cancel);

            // The user's choice comes back through onConfirm or onCancel, because this
            // fragment is the click listener.
            ConfirmDialog dialog = ConfirmDialog.newInstance(getContext(),
                    title, message,
                    9, cancel, ok,
                    true, true);
            // The fragment itself is the dialog listener, so confirming ends in onConfirm, which
            // deletes selectedAlbum.
            dialog.setListener(this);
            dialog.show(getFragmentManager(), "deletedialog");
        }
    }

    private View.OnClickListener addClickListener = this::onAddAlbumClick;

    /**
     * With no pictures in GalleryDataManager the user only sees a short toast and no dialog opens.
     */
    private void onAddAlbumClick(View v) {
        if (
                GalleryDataManager.getInstance().getPictures().size() == 0) {
            Toast.makeText(getContext(), com.ellevan.edit.R.string.no_photo, Toast.LENGTH_SHORT).show();
            return;
        }

        // The typed name comes back through onNameEntered, which hands it to the host activity to
        // create the album.
        NameInputDialog dialog = new NameInputDialog(getContext(),
                com.ellevan.edit.R.style.ActivityDialogStyle,
                AlbumFragment.this,
                getString(com.ellevan.edit.R.string.gallery_new_album));
        dialog.show();
    }

    private void findViews(View v) {
        albumGridView = v.findViewById(R.id.album_grid_view);
        noPhotoLayout = v.findViewById(R.id.no_photo_album_layout);

        addButton = v.findViewById(R.id.album_add);
    }

    /**
     * The no-photo icon shown in the empty state opens the camera instead of the gallery.
     */
    private void bindNoPhotoIcon(View v) {
        v.findViewById(R.id.no_photo_icon_album)
                .setOnClickListener(this::onNoPhotoIconClick);
    }

    private void onNoPhotoIconClick(View v) {
        openEditCamera();
    }

    /**
     * Returns without launching when ClickUtils.isClickable is false; otherwise the bundle tells
     * the camera it was opened from the gallery, in which edit mode and from which source.
     */
    void openEditCamera() {
        if (!ClickUtils.isClickable()) {
            return;
        }

        Bundle b = new Bundle();
        b.putBoolean("gallery_to_camera", true);
        b.putInt("EDIT_MODE", getEditMode());
        b.putString("form_source", formSource);
        HomeLauncher.launchCamera(getActivity(), b);
    }

    /**
     * Matches the two spans of the grid: a full-span position takes both columns, every other
     * position one; with no adapter each cell takes one.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int i) {
            if (albumAdapter == null) {
                return 1;
            }
            if (albumAdapter.isFullSpan(i)) {
                return 2;
            } else {
                return 1;
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        if (deletePopup != null) {
            deletePopup.dismiss();
        }
        if (!pendingRefresh && albumAdapter != null) {
            albumAdapter.reload();
        }
        pendingRefresh = false;

        adManager.checkAndRefill();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the ad manager so the next onResume can refill it through checkAndRefill.
        adManager.markPendingShow();
    }

    @Override
    public void onDestroy() {
        if (adManager != null) {
            adManager.release();
            adManager = null;
        }

        if (albumAdapter != null) {
            albumAdapter.release();
        }

        albumAdapter = null;
        albumPresenter = null;
        super.onDestroy();
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * False when there is no activity, it is finishing, or it is not a ContentListener; the result
     * sets up the adapter in onCreateView.
     */
    private boolean isCameraPage() {
        if (getActivity() == null || getActivity().isFinishing()
                || !(getActivity() instanceof ContentListener)) {
            return false;
        }

        return ((ContentListener) getActivity()).isCameraMode();
    }

    @Override
    public void onAlbumClick(View view, int position) {
        if (albumAdapter == null) {
            return;
        }

        if (position < 0 || position >= albumAdapter.getItemCount()) {
            return;
        }

        int type = albumAdapter.getAlbumType(position);
        // 274 is the "recent" entry
        if (type == 274) {
            EventReporter2.reportContainerEvent("gallery_album_click", formSource, null, null, "recent");
            EventReporter2.reportEvent("edit_gallery_albums_folder", "gallery_page");
            ContentListener listener = (ContentListener) getActivity();
            ((ContentListener) getActivity()).openAllPhotos(listener.isShowFormCamera(), listener.isShowFormae(), listener.getEditMode(),
                    "gallery_albums_list");
        } else {
            EventReporter2.reportContainerEvent("gallery_album_click", formSource, null, null, "others");
            EventReporter2.reportEvent("edit_gallery_albums_folder", "gallery_page");

            // Other albums are opened by name and id, with camera, form and edit-mode flags taken
            // from the activity.
            String name = albumAdapter.getAlbumName(position);
            long id = albumAdapter.getAlbumId(position);

            boolean showFormCamera = false;
            boolean showFormae = false;
            int editModel = 0;

            FragmentActivity activity = getActivity();
            if (activity instanceof ContentListener) {
                showFormCamera = ((ContentListener) activity).isShowFormCamera();
                showFormae = ((ContentListener) activity).isShowFormae();
                editModel = ((ContentListener) activity).getEditMode();
            }

            if (getActivity() instanceof ContentListener) {
                ((ContentListener) getActivity()).openAlbum(name, id, showFormCamera, showFormae, editModel, view);
            }
        }
    }

    @Override
    public void onAlbumLongClick(View view, int position) {
        selectedAlbum = albumAdapter.getAlbumItem(position);
        if (!showAddButton) {
            return;
        }

        if (selectedAlbum == null || selectedAlbum.getType() == 274) {
            return;
        }

        String cameraAlbumPath = (Environment.DIRECTORY_DCIM + "/Camera/").toLowerCase();
        String path = selectedAlbum.getPath();
        if (path == null || path.toLowerCase().contains(cameraAlbumPath)) {
            return;
        }

        showDeletePopup(view);
    }

    @Override
    public void onEmptyStateChanged(boolean visible) {
        noPhotoLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAlbumsLoaded() {
        if (adManager != null) {
            adManager.start();
        }
    }

    /**
     * Falls back to edit mode 0 when there is no ContentListener activity.
     */
    private int getEditMode() {
        if (getActivity() == null || !(getActivity() instanceof ContentListener)) {
            return 0;
        }

        return ((ContentListener) getActivity()).getEditMode();
    }

    /**
     * The popup view is inflated once and its delete entry wired to deleteClickListener; later
     * calls only reposition and show it.
     */
    private void showDeletePopup(View fromView) {
        if (deletePopup == null) {
            View contentView = ((LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.popup_memu_delete_album, null);
            contentView.findViewById(R.id.popup_delete)
                    .setOnClickListener(deleteClickListener);

            deletePopup = new PopupWindow(contentView,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        // Focus, outside touch and a background drawable together let a tap outside the popup
        // close it.
        deletePopup.setFocusable(true);
        deletePopup.setOutsideTouchable(true);
        deletePopup.setBackgroundDrawable(new BitmapDrawable());

        // showAsDropDown places the popup below the anchor's bottom-left corner; shifting by half
        // the width and minus the height moves it to the anchor's top edge, centered horizontally.
        // Example: a 300 by 400 pixel cell gives offsets 150 and -400.
        int offx = (int) (fromView.getWidth() / 2);
        int offy = -(fromView.getHeight());

        deletePopup.showAsDropDown(fromView, offx, offy);
    }

    @Override
    public void onConfirm(int position) {
        if (selectedAlbum != null) {
            albumPresenter.deleteAlbum(selectedAlbum);
        }
    }

    @Override
    public void onCancel(int position) {

    }

    @Override
    public void onNameEntered(String name) {
        ((SelectPhotoActivity) getActivity()).addNewAlbum(name);
    }

    @Override
    public void onDeleteResult(boolean ok) {

        if (ok) {
            Toast.makeText(
                    getContext(),
                    getString(com.ellevan.edit.R.string.gallery_delete_album_ok),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(
                    getContext(),
                    getString(com.ellevan.edit.R.string.gallery_delete_album_fail),
                    Toast.LENGTH_LONG).show();
        }
    }

}
