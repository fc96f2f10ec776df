package quanodor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of the square's list (SquareAdapter): the index its adapter gives it at bind (a post or ad
 * row: its index in the adapter's items) and the page and source its taps are logged under.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    public int position;
    protected String trackPage;
    protected String trackSource;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setTrackInfo(String page, String source) {
        trackPage = page;
        trackSource = source;
    }
}
