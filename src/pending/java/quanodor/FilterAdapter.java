/*
 * RecyclerView adapter for filter thumbnails. setItems supplies the list, and each
 * FilterViewHolder loads either a bundled icon or a remote WebP icon, shows a download overlay
 * with progress, and highlights the selected item. Clicks go to the listener with the holder's
 * bound position. setSelectedRotation rotates the icons, and singleSelect switches the label
 * color. Every setter rebinds the whole list.
 */
package quanodor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import c.x.r.rarl;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ptu.photoeditor.R;
import com.fennomex.camera.lite.GlideImageLoader;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {
    private List<FilterItem> items;
    private OnItemClickListener listener;
    private Context context;

    private int selectedIndex = 0;
    private int selectedRotation = 0;

    /**
     * Setting selectedIndex to -1 makes every position greater than it, so the next full rebind
     * rotates every icon; position 0, for example, now passes 0 > -1.
     */
    public void setSelectedRotation(int selectedRotation) {
        this.selectedRotation = selectedRotation;
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    private boolean singleSelect;

    public FilterAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rotation is only ever set, never reset. With the initial selectedIndex of 0, position 0
     * keeps its unrotated view until setSelectedRotation is called.
     */
    private void rotateItemView(View view, int position) {
        if (position > selectedIndex) {
            view.setRotation(selectedRotation);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(context).inflate(
                R.layout.camera_bottom_filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder filterViewHolder, int position) {
        if (filterViewHolder instanceof FilterViewHolder) {
            ((FilterViewHolder) filterViewHolder).bind(items.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list, before setItems is called, shows an empty grid.
        return items == null ? 0 : items.size();
    }

    public void setItems(List<FilterItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Both indexes must lie within the list, or get throws IndexOutOfBoundsException; the whole
     * list is rebound so the highlight moves.
     */
    public void swapSelection(int index, int newIndex) {
        items.get(index).selected = false;
        items.get(newIndex).selected = true;
        notifyDataSetChanged();
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;
        private TextView nameText;
        private View filterLayout;
        private rarl containerView;
        private View obscurationView;
        private SeekBar downloadProgress;

        /**
         * Stored at bind time so a click reports the position this holder last showed.
         */
        private int pos;

        FilterViewHolder(View itemView) {
            super(itemView);
            filterLayout = itemView.findViewById(R.id.ll_filter_layout);
            nameText = (TextView) itemView.findViewById(R.id.tv_filter_name);
            imageView = (ImageView) itemView.findViewById(R.id.iv_filter_img);
            filterLayout.setOnClickListener(this);
            containerView = (rarl) itemView.findViewById(R.id.rl_filter_container);
            obscurationView = itemView.findViewById(com.ellevan.edit.R.id.obscuration_view);
            downloadProgress = (SeekBar) itemView.findViewById(com.ellevan.edit.R.id.sb_download_progress);
        }


        @Override
        public void onClick(View view) {
            // The listener must be set before the first click; the position passed is the one from
            // the latest bind.
            FilterAdapter.this.listener.onItemClick(view, pos);
        }

        void bind(FilterItem model, int position) {
            pos = position;
            nameText.setText(model.filter.name);
            // Type 0 loads the bundled drawable, and type 1 loads the remote icon URL converted to
            // WebP; both cache on disk.
            if (model.filter.type == 0) {
                Glide.with(filterLayout.getContext())
                        .load(model.iconRes)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .into(imageView);
            } else if (model.filter.type == 1) {
                Glide.with(filterLayout.getContext())
                        .load(GlideImageLoader.toWebpUrl(model.filter.iconUrl))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
            }
            // The label is black in single-select mode and white otherwise.
            if (singleSelect) {
                nameText.setTextColor(Color.BLACK);
            } else {
                nameText.setTextColor(Color.WHITE);
            }
            // The background is cleared first so a recycled holder drops any earlier highlight; a
            // downloading item is never highlighted, even when selected.
            containerView.setBackgroundResource(0);
            if (model.filter.downloading) {
                obscurationView.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgress.setProgress(model.filter.progress);
            } else {
                obscurationView.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.GONE);
                if (model.selected) {
                    containerView.setBackgroundResource(R.drawable.camera_filter_item_bg);
                }
            }
            rotateItemView(imageView, position);
        }
    }
}
