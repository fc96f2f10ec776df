package quanodor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ptu.photoeditor.R;

/** The heading above the square's post cards: the name of the list they are in. */
public class ArtifactHeaderViewHolder extends BaseViewHolder {
    private final TextView titleView;

    private ArtifactHeaderViewHolder(TextView titleView) {
        super(titleView);
        this.titleView = titleView;
    }

    public static ArtifactHeaderViewHolder create(Context context, ViewGroup parent) {
        return new ArtifactHeaderViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.square_item_artifact_header, parent, false));
    }

    public void bind(String containerName) {
        titleView.setText(containerName);
    }
}
