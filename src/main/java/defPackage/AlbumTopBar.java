package defPackage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ptu.photoeditor.R;

/**
 * The bar shown while pictures are selected: the count of selected over shown, a close button
 * that leaves selection, and select all / none.
 */
public class AlbumTopBar extends RelativeLayout {

    public interface TopBarListener {
        void onSelectAll(boolean selectAll);

        void exitSelectMode();

        /** True when the page may be left; otherwise the back press only ended the selection. */
        boolean handleBackPressed();
    }

    private final TextView countView;
    private final TextView selectAllView;
    private TopBarListener listener;
    private boolean allSelected;

    public AlbumTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_album_top_bar, this, true);
        countView = findViewById(R.id.album_top_count);
        selectAllView = findViewById(R.id.album_top_select_all);
        findViewById(R.id.album_top_close).setOnClickListener(v -> {
            if (listener != null) {
                listener.exitSelectMode();
            }
        });
        selectAllView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSelectAll(!allSelected);
            }
        });
    }

    public void setListener(TopBarListener listener) {
        this.listener = listener;
    }

    /** Shows "selected/total" and offers select none once everything is selected. */
    public void updateCount(int selected, int total) {
        allSelected = total > 0 && selected >= total;
        countView.setText(selected + "/" + total);
        selectAllView.setText(allSelected ? R.string.gallery_select_none : R.string.gallery_select_all);
    }

    public void setCount(int selected, int total) {
        updateCount(selected, total);
    }
}
