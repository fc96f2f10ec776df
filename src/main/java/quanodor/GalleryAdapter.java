/*
 * Backs an album grid with one list that mixes picture paths (String) and ad slots (NativeAdBean);
 * the element's type alone picks the view type, the layout and the binding, and isFullSpanItem
 * tells which positions hold ads. Marks live in selectedPaths: in the chooser (pickerMode) the set
 * starts from SelectedPictures and each toggle is mirrored there, while outside the chooser
 * leaving select mode drops the marks. Most changes end in a notify call so that bound cells
 * redraw their check icon. Taps are passed to the GalleryCallback with the cell's adapter position
 * at tap time.
 */
package quanodor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.gallery.model.Picture;
import com.bumptech.glide.Glide;
import com.fennomex.camera.lite.ad.NativeAdView;
import com.ptu.photoeditor.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import defPackage.GalleryImageView;

/**
 * An album's grid: picture paths, with native ads filling whole rows. In select mode a tap marks
 * a picture; in the chooser the marks are the shared SelectedPictures, within its limit.
 */
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_PICTURE = 0;
    private static final int TYPE_AD = 1;

    private final Context context;
    private final boolean pickerMode;
    /**
     * Holds only String picture paths and NativeAdBean ads; any other element would fail the
     * String cast in onBindViewHolder.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Insertion-ordered, so getSelectedPaths returns pictures in the order they were marked;
     * marking the same path twice keeps one entry.
     */
    private final Set<String> selectedPaths = new LinkedHashSet<>();
    private GalleryCallback listener;
    private boolean selectMode;

    public GalleryAdapter(Context context, boolean pickerMode) {
        this.context = context;
        this.pickerMode = pickerMode;
        if (pickerMode) {
            // Marks made in the chooser before this adapter was made show as checked here.
            selectedPaths.addAll(SelectedPictures.getInstance().getSelectedPaths());
        }
    }

    public void setListener(GalleryCallback listener) {
        this.listener = listener;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // In the chooser the marks belong to SelectedPictures and survive leaving select mode;
        // elsewhere they are dropped.
        if (!selectMode && !pickerMode) {
            selectedPaths.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setItems(List<Object> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void insertAd(int position, NativeAdBean ad, boolean notify) {
        // A position equal to the size appends; a position out of range is ignored without error.
        // With notify false the RecyclerView is not told, so its positions are stale until a later
        // notify call.
        if (position >= 0 && position <= items.size()) {
            items.add(position, ad);
            if (notify) {
                notifyItemInserted(position);
            }
        }
    }

    public void updateAd(int position, NativeAdBean ad) {
        // Replaces only an existing ad slot; a picture at that position, or a bad position, leaves
        // the list as it was.
        if (position >= 0 && position < items.size() && items.get(position) instanceof NativeAdBean) {
            items.set(position, ad);
            notifyItemChanged(position);
        }
    }

    public boolean isFullSpanItem(int position) {
        return position >= 0 && position < items.size() && items.get(position) instanceof NativeAdBean;
    }

    /** Marks or unmarks a picture. In the chooser, a mark past the limit shows the limit instead. */
    public void toggleSelection(String path, int position) {
        // remove returns true when the path was marked, so this one call both tests the mark and
        // clears it.
        if (selectedPaths.remove(path)) {
            if (pickerMode) {
                SelectedPictures.getInstance().removePath(path);
            }
        } else if (pickerMode) {
            SelectedPictures selected = SelectedPictures.getInstance();
            // When the chooser is full nothing changes and no cell is rebound; only the limit hint
            // shows.
            if (!selected.canSelectMore()) {
                selected.showLimitHint(context);
                return;
            }
            selected.addPath(path);
            selectedPaths.add(path);
        } else {
            selectedPaths.add(path);
        }
        // Only the given cell is rebound, so position must be the tapped cell's adapter position
        // for its check icon to update.
        notifyItemChanged(position);
    }

    public void selectAll(boolean select) {
        selectedPaths.clear();
        if (select) {
            // Only picture paths are marked; ad slots are skipped.
            for (Object item : items) {
                if (item instanceof String) {
                    selectedPaths.add((String) item);
                }
            }
        }
        notifyDataSetChanged();
    }

    public Set<String> getSelectedPaths() {
        // A copy: callers may change it without touching the adapter's marks.
        return new LinkedHashSet<>(selectedPaths);
    }

    public void restoreSelection(List<String> paths) {
        selectedPaths.clear();
        selectedPaths.addAll(paths);
        notifyDataSetChanged();
    }

    /** Drops the given pictures (deleted elsewhere) from the grid and the selection. */
    public void updatePictures(List<Picture> pictures) {
        for (Picture picture : pictures) {
            // Removes the first element equal to the path; ad slots never match a path.
            items.remove(picture.getPath());
            selectedPaths.remove(picture.getPath());
        }
        notifyDataSetChanged();
    }

    public void release() {
        listener = null;
        items.clear();
        selectedPaths.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isFullSpanItem(position) ? TYPE_AD : TYPE_PICTURE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout = viewType == TYPE_AD ? R.layout.snippet_album_native_view : R.layout.item_album_grid_picture;
        // ViewHolder is abstract, so an empty anonymous subclass is made; views are looked up by
        // id at bind time.
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof NativeAdBean) {
            // An ad layout without an ad_view child stays unbound.
            NativeAdView adView = holder.itemView.findViewById(R.id.ad_view);
            if (adView != null) {
                adView.bindAd(((NativeAdBean) item).getNativeAd());
            }
            return;
        }
        String path = (String) item;
        GalleryImageView imageView = holder.itemView.findViewById(R.id.grid_image);
        Glide.with(context).load(path).centerCrop().into(imageView);
        ImageView check = holder.itemView.findViewById(R.id.grid_check);
        // Outside select mode the check icon is hidden, but its image still follows the mark so it
        // is right when select mode returns.
        check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        check.setImageResource(selectedPaths.contains(path) ? R.drawable.common_select : R.drawable.common_select_no);
        // The position is read when tapped, not when bound, so ads inserted after binding do not
        // shift the reported index; during a pending layout change RecyclerView reports
        // NO_POSITION (-1).
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        // The long press is consumed only when a listener exists and returns true.
        holder.itemView.setOnLongClickListener(v -> listener != null && listener.onItemLongClick(v, holder.getAdapterPosition()));
    }
}
