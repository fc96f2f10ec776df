/*
 * Shows an untitled, full-screen dialog that lists albums from an AlbumListAdapter and reports the
 * user's choice through OnAlbumChosenListener. setCallback stores the listener and an index that
 * every report passes back unchanged. Tapping a row turns that album's image path into its folder
 * path and asks the listener whether to close. The back key reports a cancel with a null path.
 * setHeading stores a title, which onStart copies into the heading view.
 */
package defPackage;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ptu.photoeditor.R;
import com.belsaren.quanodor.gallery.model.AlbumItem;

import quanodor.AlbumListAdapter;

public class AlbumSelectDialog extends Dialog {
    private OnAlbumChosenListener listener = null;
    private AlbumListAdapter albumAdapter = null;
    private ListView albumList = null;
    /**
     * Folder of the last tapped album, kept with its trailing slash, or null when the image path
     * contains no slash.
     */
    private String selectedPath = null;
    private String heading = null;
    /**
     * Set only by setCallback and passed back in every listener call, whatever row was tapped; -1
     * until then.
     */
    private int selectedIndex = -1;


    /**
     * Listener
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public AlbumSelectDialog(Context context, OnAlbumChosenListener listener, int index) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this has to
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_album_dialog);
        albumAdapter = new AlbumListAdapter(getContext());
        albumList = (ListView) findViewById(R.id.album_list);
        if (albumList != null) {
            albumList.setAdapter(albumAdapter);
            albumList.setOnItemClickListener(itemClickListener);
        }

        // The layout must contain album_cancel inside a RelativeLayout, because the cast on the
        // layout params below depends on it.
        ImageView cancelView = (ImageView) findViewById(R.id.album_cancel);
        cancelView.setOnClickListener(cancelClickListener);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cancelView.getLayoutParams();
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.gallery_popup_close);
        // Negative top and right margins of half the close icon's size push it half outside the
        // dialog's corner; a 48x48 icon gets a top margin of -24 and a right margin of -24.
        params.setMargins(0, -1 * drawable.getIntrinsicHeight() / 2, -1 * drawable.getIntrinsicWidth() / 2, 0);
        cancelView.setLayoutParams(params);
    }

    /**
     * Clears the adapter only if onCreate has already built it. The text is applied in onStart, so
     * a call made after the dialog is showing appears only at the next onStart.
     */
    public void setHeading(String heading) {
        if (albumAdapter != null) {
            albumAdapter.clear();
        }
        this.heading = heading;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A transparent window background leaves only the inflated layout visible. The window then
        // takes the full width and the whole display height in pixels.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        int deviceHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        params.height = deviceHeight;
        getWindow().setAttributes(params);

        TextView headingTextView = (TextView) findViewById(com.ellevan.edit.R.id.heading);
        headingTextView.setText(this.heading);
    }

    @Override
    public void onBackPressed() {
        // Dialog.onBackPressed already cancels a cancelable dialog. The listener then receives
        // isCancel true with a null path, and dismiss closes the dialog either way.
        super.onBackPressed();
        if (listener != null) {
            listener.onAlbumChosen(true, null, selectedIndex);
        }
        dismiss();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (view != null) {
                AlbumItem album = albumAdapter.getAlbumItem(position);
                if (album != null) {
                    selectedPath = album.getImagePath();
                    // Cuts the path after its last slash, so "/a/b/c.jpg" becomes "/a/b/".
                    int lastSlashIndex = selectedPath.lastIndexOf("/");
                    if (lastSlashIndex > -1) {
                        selectedPath = selectedPath.substring(0, lastSlashIndex + 1);
                    } else {
                        selectedPath = null;
                    }

                    if (listener != null) {
                        // The listener's return value decides whether the dialog closes. Without a
                        // listener, any tap on a valid album closes it.
                        boolean dismiss = listener.onAlbumChosen(false, selectedPath, selectedIndex);
                        if (dismiss) {
                            dismiss();
                        }
                    } else {
                        dismiss();
                    }
                }
            }
        }
    };

    public interface OnAlbumChosenListener {
        boolean onAlbumChosen(boolean isCancel, String path, int index);
    }

    public void setCallback(OnAlbumChosenListener l, int index) {
        this.selectedIndex = index;
        this.listener = l;
    }
}
