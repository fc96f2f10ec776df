/*
 * Inflates the bar and wires its share and delete buttons to the pictures that updateActions
 * copied in, together with the fragment manager the delete dialog needs. Share sends every picture
 * in one chooser; delete asks through ConfirmDialog and, on yes, deletes each file, drops it from
 * MediaUtils and reports only the pictures whose file was deleted. release clears the listener,
 * the pictures and the manager, after which both buttons return without acting because the list is
 * empty.
 */
package defPackage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.belsaren.quanodor.gallery.model.Picture;
import com.belsaren.quanodor.gallery.utils.MediaUtils;
import com.fennomex.camera.lite.utils.FileUtils2;
import com.ptu.photoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The actions on the selected pictures: share them, or delete them after a confirmation. The
 * listener hears which pictures were deleted, then that the action is over.
 */
public class AlbumBottomBar extends LinearLayout {

    /**
     * onPicturesUpdated gets the pictures actually deleted, which may be fewer than were selected
     * or none; onActionFinished follows both share and delete.
     */
    public interface BottomBarListener {
        void onPicturesUpdated(List<Picture> pictures);

        void onActionFinished();

        /** The answer to a question that would close the page. */
        default void onCloseRequested(boolean isYesResponse) {
        }
    }

    /**
     * Handed to ConfirmDialog, which passes it back to onConfirm and onCancel; the listener here
     * does not read it.
     */
    private static final int TYPE_DELETE = 10;

    private BottomBarListener listener;
    /**
     * The bar's own list: a later change to the caller's set does not change what is shared or
     * deleted.
     */
    private final List<Picture> pictures = new ArrayList<>();
    private FragmentManager fragmentManager;
    private String fromSource;

    public AlbumBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_album_bottom_bar, this, true);
        findViewById(R.id.album_bottom_share).setOnClickListener(v -> share());
        findViewById(R.id.album_bottom_delete).setOnClickListener(v -> confirmDelete());
    }

    public void setListener(BottomBarListener listener) {
        this.listener = listener;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    /** Shows the bar for these pictures, or hides it (visibility GONE, pictures null). */
    public void updateActions(int visibility, Set<Picture> selected, FragmentManager fragmentManager) {
        setVisibility(visibility);
        // Cleared first so no picture from an earlier selection stays; a null selection leaves the
        // list empty, which share and delete treat as nothing to do.
        pictures.clear();
        if (selected != null) {
            pictures.addAll(selected);
        }
        this.fragmentManager = fragmentManager;
    }

    public void setBarState(int visibility, Set<Picture> selected, FragmentManager fragmentManager) {
        updateActions(visibility, selected, fragmentManager);
    }

    public void release() {
        listener = null;
        pictures.clear();
        fragmentManager = null;
    }

    private void share() {
        if (pictures.isEmpty()) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (Picture picture : pictures) {
            // Each picture's path becomes a Uri through FileUtils2.getUri so that it can go into
            // EXTRA_STREAM.
            uris.add(FileUtils2.getUri(getContext(), new File(picture.getPath())));
        }
        // The read grant lets the chosen app open these Uris.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getContext().startActivity(Intent.createChooser(send, getContext().getString(R.string.gallery_share)));
        // Fires as soon as the chooser is started, not when the chosen app has shared.
        if (listener != null) {
            listener.onActionFinished();
        }
    }

    private void confirmDelete() {
        // Without a fragment manager the dialog cannot be shown, so the delete button then does
        // nothing.
        if (pictures.isEmpty() || fragmentManager == null) {
            return;
        }
        ConfirmDialog dialog = ConfirmDialog.newInstance(getContext(),
                getContext().getString(R.string.delete_image_title), getContext().getString(R.string.delete_image_message),
                TYPE_DELETE, getContext().getString(R.string.no), getContext().getString(R.string.yes), true, true);
        // Cancelling keeps the selection and calls no listener method.
        dialog.setListener(new ConfirmDialog.Listener() {
            @Override
            public void onConfirm(int type) {
                deletePictures();
            }

            @Override
            public void onCancel(int type) {
            }
        });
        dialog.show(fragmentManager, "album_delete");
    }

    private void deletePictures() {
        List<Picture> deleted = new ArrayList<>();
        for (Picture picture : pictures) {
            // The media entry is removed only after the file is gone; a picture whose file
            // deletion fails stays out of deleted, so with three selected and one failing the
            // listener gets two.
            if (FileUtils2.deleteFile(getContext(), picture.getPath())) {
                MediaUtils.deletePicture(getContext(), picture.getPath());
                deleted.add(picture);
            }
        }
        // pictures is not cleared here; the next updateActions call replaces it.
        if (listener != null) {
            listener.onPicturesUpdated(deleted);
            listener.onActionFinished();
        }
    }
}
