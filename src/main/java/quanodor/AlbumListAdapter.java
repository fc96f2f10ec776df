/*
 * Lists the albums to choose where a picture goes. The constructor copies GalleryDataManager's
 * album list once, so later changes there don't show until a new adapter is made. clear empties
 * that copy and redraws.
 */
package quanodor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsaren.quanodor.gallery.model.AlbumItem;
import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The albums to move or copy a picture into, as GalleryDataManager has them.
 */
public class AlbumListAdapter extends BaseAdapter {
    private final Context context;
    private final List<AlbumItem> albums = new ArrayList<>();

    public AlbumListAdapter(Context context) {
        this.context = context;
        albums.addAll(GalleryDataManager.getInstance().getAlbums());
    }

    public void clear() {
        albums.clear();
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position gives null instead of throwing, and getItem passes that on.
     */
    public AlbumItem getAlbumItem(int position) {
        return position >= 0 && position < albums.size() ? albums.get(position) : null;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return getAlbumItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, not album ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; each field below is set again, so it shows no leftover
        // album.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.album_list_item, parent, false);
        AlbumItem album = albums.get(position);
        ((TextView) view.findViewById(R.id.album_name)).setText(album.getName());
        ((TextView) view.findViewById(R.id.album_media_count)).setText(String.valueOf(album.getCount()));
        Glide.with(context).load(album.getCoverPath()).centerCrop().into((ImageView) view.findViewById(R.id.album_cover));
        return view;
    }
}
