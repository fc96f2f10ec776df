package quanodor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaren.quanodor.gallery.listener.GalleryActionListener;
import com.belsaren.quanodor.gallery.model.GalleryEvent;
import com.belsaren.quanodor.gallery.model.Picture;
import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The recent photos (last month), one row per album: its name, which opens the album, and its
 * pictures. A long press starts selecting (not in single select); while anything is selected a
 * tap marks a picture, otherwise it opens it.
 */
public class SelectionAdapter extends BaseAdapter implements GalleryActionListener {

    public interface SelectionListener {
        void onBucketSelected(AlbumData bucket);

        void onPictureClick(Picture picture);

        void onSelectionUpdated();

        void updateCount();
    }

    private static final String TAG = "SelectionAdapter";
    private static final int ROW_PICTURES = 4;

    private final Context context;
    private SelectionListener listener;
    private final boolean singleSelect;
    private final List<AlbumData> rows = new ArrayList<>();
    private final HashSet<Picture> selected = new HashSet<>();

    public SelectionAdapter(Context context, SelectionListener listener, boolean singleSelect) {
        this.context = context;
        this.listener = listener;
        this.singleSelect = singleSelect;
    }

    /** Listens to GalleryDataManager and asks for the recent photos. */
    public void register() {
        GalleryDataManager.getInstance().registerListener(TAG, this);
        GalleryDataManager.getInstance().load(GalleryEvent.RECENTPHOTOS, 0);
    }

    public void unregister() {
        GalleryDataManager.getInstance().unregisterListener(TAG);
    }

    public void release() {
        unregister();
        listener = null;
        rows.clear();
        selected.clear();
    }

    @Override
    public void onGalleryEvent(GalleryEvent event) {
        if (event != GalleryEvent.RECENTPHOTOS) {
            return;
        }
        Map<Long, AlbumData> buckets = new LinkedHashMap<>();
        for (Picture picture : GalleryDataManager.getInstance().getRecentPictures()) {
            AlbumData bucket = buckets.get(picture.getBucketId());
            if (bucket == null) {
                bucket = new AlbumData();
                bucket.setId(picture.getBucketId());
                bucket.setName(picture.getBucketName());
                bucket.setPath(picture.getBucketName());
                bucket.setTitle(picture.getBucketName());
                bucket.setPictures(new ArrayList<>());
                buckets.put(picture.getBucketId(), bucket);
            }
            bucket.getPictures().add(picture);
            bucket.setCount(bucket.getPictures().size());
        }
        rows.clear();
        rows.addAll(buckets.values());
        selected.retainAll(allPictures());
        notifyDataSetChanged();
        if (listener != null) {
            listener.updateCount();
        }
    }

    private List<Picture> allPictures() {
        List<Picture> all = new ArrayList<>();
        for (AlbumData row : rows) {
            all.addAll(row.getPictures());
        }
        return all;
    }

    public HashSet<Picture> getSelected() {
        return new HashSet<>(selected);
    }

    public int getTotalCount() {
        return allPictures().size();
    }

    public boolean isAllSelected() {
        return !selected.isEmpty() && selected.size() == getTotalCount();
    }

    public void setSelectedPictures(List<Picture> pictures) {
        selected.clear();
        selected.addAll(pictures);
        selected.retainAll(allPictures());
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
    }

    public void selectAll() {
        selected.addAll(allPictures());
        notifyDataSetChanged();
    }

    public void unselectAll() {
        clearSelection();
    }

    private void toggle(Picture picture) {
        if (!selected.remove(picture)) {
            selected.add(picture);
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionUpdated();
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return rows.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_recent_bucket, parent, false);
        final AlbumData row = rows.get(position);
        TextView title = view.findViewById(R.id.recent_bucket_title);
        title.setText(row.getTitle() + " (" + row.getCount() + ")");
        title.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBucketSelected(row);
            }
        });
        LinearLayout strip = view.findViewById(R.id.recent_bucket_pictures);
        strip.removeAllViews();
        int size = context.getResources().getDisplayMetrics().widthPixels / ROW_PICTURES;
        for (final Picture picture : row.getPictures()) {
            ImageView image = new ImageView(context);
            image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setAlpha(selected.contains(picture) ? 0.5f : 1f);
            Glide.with(context).load(picture.getPath()).centerCrop().into(image);
            image.setOnClickListener(v -> {
                if (!selected.isEmpty()) {
                    toggle(picture);
                } else if (listener != null) {
                    listener.onPictureClick(picture);
                }
            });
            image.setOnLongClickListener(v -> {
                if (singleSelect) {
                    return false;
                }
                toggle(picture);
                return true;
            });
            strip.addView(image);
        }
        return view;
    }
}
