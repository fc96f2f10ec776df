/*
 * Lists the backgrounds of the PuzzleBgJson singleton, loading each preview from its url with
 * Glide and framing the row at selectedPosition. The row count and each row's data are read from
 * the singleton on every call, so its list must not change without notifying this adapter. A tap
 * looks for the picture's download file under store type 100000 and hands the listener the id,
 * url, position, the row's holder and a MaterialRecord when that file exists. The tap itself
 * neither changes the selection nor starts a download; the host can later pass the same holder to
 * updateProgress.
 */
package quanodor;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.free.store.database.MaterialRecord;
import com.bumptech.glide.Glide;

import java.io.File;

/**
 * The collage editor's background pictures (PuzzleBgJson): one preview each, the download progress
 * over it while it loads. A tap tells the listener the picture's id and url, with its file when it
 * was downloaded before (store type 100000).
 */
public class BackgroundPicAdapter extends RecyclerView.Adapter<BackgroundPicAdapter.ViewHolder> {

    public interface OnPicSelectedListener {
        void onPicSelected(String id, String url, int position, ViewHolder holder, MaterialRecord record);
    }

    /**
     * Store type from which both the download folder and the file name are derived, together with
     * the picture's id.
     */
    private static final int TYPE_PUZZLE_BG = 100000;

    private final Context context;
    /**
     * -1 means no row is framed.
     */
    private int selectedPosition = -1;
    private OnPicSelectedListener listener;

    public BackgroundPicAdapter(Context context) {
        this.context = context;
    }

    public void setOnPicSelectedListener(OnPicSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinding also hides any progress text still shown, since each bind resets it.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Shows the download's percent over the picture; 100 hides it. */
    public void updateProgress(ViewHolder holder, int progress) {
        // Percent at or above 100 hides the overlay, e.g. 42 shows "42%"; the text is set even
        // while hidden.
        holder.progress.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
        holder.progress.setText(progress + "%");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 56dp square, e.g. density 3.0 gives 168px with margins of 168/10 = 16px on each side.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        FrameLayout frame = new FrameLayout(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 10, 0, size / 10, 0);
        frame.setLayoutParams(params);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView progress = new TextView(context);
        progress.setGravity(Gravity.CENTER);
        progress.setTextColor(Color.WHITE);
        // Half-transparent backing so the white percent text reads over any picture; hidden until
        // updateProgress shows it.
        progress.setBackgroundColor(0x80000000);
        progress.setVisibility(View.GONE);
        frame.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(frame, image, progress);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PuzzleBgJson.Background background = PuzzleBgJson.getInstance().getBgList().get(position);
        // A selected row gets padding of width/12 (168px gives 14px), so its frame colour rings
        // the picture.
        int inset = position == selectedPosition ? holder.itemView.getLayoutParams().width / 12 : 0;
        holder.itemView.setPadding(inset, inset, inset, inset);
        holder.itemView.setBackgroundColor(position == selectedPosition ? 0xFFFF4081 : Color.LTGRAY);
        // A recycled holder may still show another row's download progress, so each bind hides it.
        holder.progress.setVisibility(View.GONE);
        Glide.with(context).load(background.getUrl()).into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            // A removed row or a missing listener leaves nothing to report.
            if (adapterPosition < 0 || listener == null) {
                return;
            }
            // The path is checked at tap time, not at bind, so a download that finished after
            // binding is still found.
            File file = new File(StoreCommonUtil.getDownloadFilePath(context, TYPE_PUZZLE_BG),
                    StoreCommonUtil.getDownloadFileName(background.getId(), TYPE_PUZZLE_BG));
            // A null record tells the listener that no downloaded file exists and the picture must
            // come from its url.
            MaterialRecord record = file.exists() ? new MaterialRecord(file.getPath()) : null;
            listener.onPicSelected(background.getId(), background.getUrl(), adapterPosition, holder, record);
        });
    }

    @Override
    public int getItemCount() {
        return PuzzleBgJson.getInstance().getBgCount();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView progress;

        ViewHolder(View itemView, ImageView image, TextView progress) {
            super(itemView);
            this.image = image;
            this.progress = progress;
        }
    }
}
