/*
 * Fragment that lists recent pictures through a SelectionAdapter and switches between a browsing
 * mode, which shows the toolbar, and a selection mode, which shows the top and bottom bars. A new
 * adapter is created and registered in onResume, unregistered and dropped in onPause, and released
 * in onDestroy. Settings and navigation come from the host activity through ContentListener. A tap
 * on a picture is routed to the editor, the cutout editor, a pick result or the detail screen,
 * depending on those settings. When the adapter reports that no pictures remain, the fragment
 * removes itself.
 */
package defPackage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ellevan.edit.R;
import com.belsaren.quanodor.free.model.DownloadTask;
import com.fennomex.camera.lite.AdLauncher;
import com.belsaren.quanodor.gallery.model.Picture;
import com.fennomex.camera.lite.statistics.EventReporter2;
import com.fennomex.camera.lite.utils.FileUtils2;

import java.io.File;
import java.util.HashSet;
import java.util.List;

import quanodor.AlbumData;
import quanodor.BaseFragment;
import quanodor.ContentListener;
import quanodor.SelectionAdapter;

public class RecentPhotoFragment extends BaseFragment implements AlbumTopBar.TopBarListener, AlbumBottomBar.BottomBarListener, SelectionAdapter.SelectionListener {
    private ListView selectionListView;
    private SelectionAdapter adapter;
    private AlbumBottomBar bottomControl;
    private AlbumTopBar topControl;
    private AlbumToolbar toolbar;

    /**
     * Read from the host activity in onCreate and fixed for the fragment's lifetime.
     */
    private String statSource;
    private boolean fromEdit;
    private boolean singleSelect;

    @Override
    public void onPicturesUpdated(List<Picture> selectedList) {

        // The selection is pushed into the adapter and the bars are then reset. A total count of 0
        // means nothing is left to show.
        if (adapter != null) {
            adapter.setSelectedPictures(selectedList);
            int size = adapter.getSelected().size();
            int totalCount = adapter.getTotalCount();

            refreshState();
            // Remove the fragment if no photo is displayed
            if (totalCount == 0) {
                dismissFragment();
            }
        }
    }

    @Override
    public void onActionFinished() {
        if (adapter != null) {
            refreshState();
        }
    }

    /**
     * resetBar clears the selection and leaves only the toolbar showing. If the adapter still
     * reports selected pictures afterwards, handleBackPressed clears them and restores the bars
     * once more.
     */
    private void refreshState() {
        resetBar();
        if (adapter != null) {
            HashSet<Picture> selected = adapter.getSelected();
            if (selected.size() > 0) {
                handleBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These two casts are unchecked, so the host activity must implement ContentListener; the
        // instanceof test below guards only statSource.
        this.fromEdit = ((ContentListener) getActivity()).isFromEdit();
        this.singleSelect = ((ContentListener) getActivity()).isSingleSelect();
        FragmentActivity activity = getActivity();
        if (activity instanceof ContentListener) {
            statSource = ((ContentListener) activity).getStatSource();
        }
    }

    /**
     * Any previous adapter is released before a new one is built with this fragment as its
     * listener and in the current single-select mode.
     */
    private void recreateAdapter() {
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        adapter = new SelectionAdapter(getContext(), this, singleSelect);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View retvalView = inflater.inflate(com.ptu.photoeditor.R.layout.fragment_recent, container, false);
        bindViews(retvalView);
        bottomControl.setListener(this);
        bottomControl.setFromSource("gallery_timeline_selected");
        // The list gets its adapter in onResume, not here.
        toolbar.reset();
        toolbar.setTitleText(getContext().getString(R.string.recent));
        return retvalView;
    }

    private void bindViews(View view) {
        // Later code uses bottomControl, topControl and toolbar without null checks, so the layout
        // must contain all of these IDs.
        selectionListView = (ListView) view.findViewById(com.ptu.photoeditor.R.id.selection_list_view);
        bottomControl = (AlbumBottomBar) view.findViewById(com.ptu.photoeditor.R.id.photo_bottom_control);
        topControl = (AlbumTopBar) view.findViewById(com.ptu.photoeditor.R.id.recent_top_controlles);
        toolbar = (AlbumToolbar) view.findViewById(com.ptu.photoeditor.R.id.recent_toolbar);
    }

    @Override
    public void onResume() {
        // A fresh adapter is built and registered on each resume and attached to the list before
        // super.onResume runs.
        recreateAdapter();
        if (adapter != null) {
            adapter.register();
            selectionListView.setAdapter(adapter);
        }

        super.onResume();
    }

    /**
     * Unregister the adapter.
     * And clean variables
     */
    @Override
    public void onPause() {
        if (adapter != null) {
            adapter.unregister();
            // Detaching the list and nulling the field makes the next onResume start from a new
            // adapter.
            selectionListView.setAdapter(null);
            adapter = null;
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        // bottomControl exists only after onCreateView, so this check covers a fragment that never
        // inflated its view.
        if (bottomControl != null) {
            bottomControl.release();
        }
        super.onDestroy();
    }

    @Override
    public void onCloseRequested(boolean isYesResponse) {
        // Only a "yes" answer removes the fragment; any other answer leaves it as it is.
        if (isYesResponse) {
            dismissFragment();
        }
    }

    /**
     * Clear the selection and hide the bottom bar
     */
    private void confirmSelection() {
        if (adapter != null) {
            HashSet<Picture> selected = adapter.getSelected();
            boolean ifAllSelected = adapter.isAllSelected();

            // Acts when something is selected or the adapter reports that everything is selected.
            // The top bar and toolbar are left unchanged.
            if (selected != null && selected.size() > 0 || ifAllSelected) {
                adapter.clearSelection();
                bottomControl.setBarState(View.GONE, null, null);
            }
        }
    }

    private int getSourceType() {
        // Without an attached activity the method returns 0, which onPictureClick treats as "no
        // editor source".
        if (getActivity() != null) {
            return ((ContentListener) getActivity()).getSourceType();
        }
        return 0;
    }

    private int getLimit() {
        if (getActivity() != null) {
            return ((ContentListener) getActivity()).getLimit();
        }
        return 0;
    }

    @Override
    public void onBucketSelected(AlbumData bucket) {
        // A null bucket is ignored. Otherwise the host opens the album with this fragment's edit,
        // select and source settings.
        if (bucket != null) {
            ((ContentListener) getActivity()).openAlbum(bucket.getPath(), bucket.getId(), fromEdit, singleSelect, getSourceType(), null);
        }
    }


    /**
     * Listener
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With at least one picture selected the selection is confirmed; otherwise a tip toast
            // asks the user to select one.
            if (adapter.getSelected().size() > 0)
                confirmSelection();
            else
                Toast.makeText(getContext(), getString(R.string.gallery_selected_picture_tip), Toast.LENGTH_LONG).show();
        }
    };


    @Override
    public void onPictureClick(Picture picture) {
        if (picture == null) {
            return;
        }

        // The click is reported before routing. The local statSource below shadows the field and
        // stays null if the host is not a ContentListener.
        EventReporter2.reportContainerEvent("gallery_photo_click", statSource, null, null, "recent");
        String pickPath = picture.getPath();
        boolean tmpFromEdit = false, isPickFile = false, isPickAlbum = false;
        String statSource = null;
        FragmentActivity activity = getActivity();
        if (activity instanceof ContentListener) {
            tmpFromEdit = ((ContentListener) activity).isFromEdit();
            isPickFile = ((ContentListener) activity).isPickFile();
            isPickAlbum = ((ContentListener) activity).isPickAlbum();
            statSource = ((ContentListener) activity).getStatSource();
        }
        int sourceType = getSourceType();
        // The checks run in priority order: edit mode, then a non-zero source type, then picking a
        // file, then picking from an album, then the detail screen. For example, edit off, source
        // 0 and pick-file on returns the file's URI and finishes.
        if (tmpFromEdit) {
            AdLauncher.openPhotoEditor(getActivity(), pickPath, "photograph_edit_page", statSource);
        } else if (sourceType != 0) {
            if (sourceType == 21) {// 抠图模块  占用 类型21
                DownloadTask downloadTask = new DownloadTask();
                downloadTask.fromTag = "gallery_page";
                downloadTask.sourceTag = statSource;
                // A path containing "/Sticker/" passes true to the cutout editor.
                CutoutEditActivity.launchProjectEdit(getContext(), downloadTask, pickPath, pickPath.contains("/Sticker/"));
            } else {
                AdLauncher.openPhotoEditorAt(getActivity(), pickPath, "gallery_page", statSource, getLimit());
            }
        } else if (isPickFile) {
            // An empty path does nothing, so the activity stays open with no result.
            if (!TextUtils.isEmpty(pickPath)) {
                File file = new File(pickPath);
                Uri fileUri = FileUtils2.getUriForFile(getActivity(), file);
                getActivity().setResult(Activity.RESULT_OK, new Intent(null, fileUri));
                getActivity().finish();
            }
        } else if (isPickAlbum) {
            if (!TextUtils.isEmpty(pickPath)) {
                // The album pick returns the path, a fixed "ALBUM" type, the bucket ID and name,
                // and a content URI for the file.
                long bucketId = picture.getBucketId();
                Intent result = new Intent();
                result.putExtra("imagepath", pickPath);
                result.putExtra("fromtype", "ALBUM");
                result.putExtra("bucketID", bucketId);
                result.putExtra("bucketName", picture.getBucketName());
                File file = new File(pickPath);
                Uri uri = FileUtils2.getUriForFile(getActivity(), file);
                result.setData(uri);
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
            }
        } else {
            // This is the default when no special mode applies: open the picture in the detail
            // screen with grid and DCIM flags turned off.
            Intent intent = new Intent(getContext(), ImageDetailActivity.class);
            intent.putExtra("imagePath", pickPath);
            intent.putExtra("showGridButton", false);
            intent.putExtra("isFromDCIM", false);
            intent.putExtra("bucketAvailable", true);
            intent.putExtra("bucketName", picture.getBucketName());
            intent.putExtra("bucketID", picture.getBucketId());
            intent.putExtra("form_source", "recent_photo_page");
            startActivity(intent);
        }
    }

    @Override
    public void onSelectionUpdated() {
        if (adapter != null) {
            HashSet<Picture> selected = adapter.getSelected();
            int totalCount = adapter.getTotalCount();

            // A non-empty selection shows the bottom bar for those pictures, swaps the toolbar for
            // the top bar and wires its listener. An empty selection hides only the bottom bar.
            if (selected != null && selected.size() > 0) {
                bottomControl.setBarState(View.VISIBLE,
                        selected, getFragmentManager());
                topControl.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
                topControl.setListener(this);
            } else {
                bottomControl.setBarState(View.GONE, null, null);
            }
            topControl.setCount(selected.size(), totalCount);
        }
    }

    @Override
    public void updateCount() {
        // The count is refreshed only while the top bar is showing, that is, during selection
        // mode.
        if (adapter != null && topControl.getVisibility() == View.VISIBLE) {
            int totalCount = adapter.getTotalCount();
            HashSet<Picture> selected = adapter.getSelected();
            topControl.setCount(selected.size(), totalCount);
        }
    }

    /**
     * Remove the fragment with a close transition
     */
    private void dismissFragment() {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state. getActivity must not be null here.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (transaction != null) {
            transaction.remove(this);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean handleBackPressed() {
        if (adapter != null) {
            HashSet<Picture> selectedPictures = adapter.getSelected();
            boolean ifAllSelected = adapter.isAllSelected();
            if (selectedPictures != null && selectedPictures.size() > 0 || ifAllSelected) {
                adapter.clearSelection();
                bottomControl.setBarState(View.GONE, null, null);
                topControl.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                return false;
            }
        }
        return true;
    }

    /**
     * Leaves selection mode without any checks: it clears the selection, hides both selection bars
     * and shows the toolbar.
     */
    public void resetBar() {
        if (adapter != null) {
            adapter.clearSelection();
        }
        topControl.setVisibility(View.GONE);
        bottomControl.setBarState(View.GONE, null, null);
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void exitSelectMode() {
        resetBar();
    }

    @Override
    public void onSelectAll(boolean isAllSelected) {
        if (adapter != null) {
            if (isAllSelected) {
                adapter.selectAll();
            } else {
                adapter.unselectAll();
            }
        }
        // The count is read after the toggle, and this step needs a non-null adapter.
        int count = adapter.getSelected().size();
        int allCount = adapter.getTotalCount();
        topControl.setCount(count, allCount);
    }
}
