/*
 * Preview panel that shows a result bitmap, an edit button and a four-column grid of similar
 * community content, reporting to a CommunityCallback presenter. Data can arrive before the views
 * exist, so the bitmap, similar list, edit config and edit source are kept in fields and applied
 * by initViews or by the setters once views are present. Similar content comes from the content's
 * recommend list or, when that is null, from a background CommunityApi request whose result is
 * handled on the UI thread. updateVisibility reveals the list only after a preview bitmap has been
 * set.
 */
package defPackage;

import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Task;

import com.ptu.photoeditor.R;
import com.belsaren.quanodor.free.community.bean.CommunityContent;

import java.util.List;

import kotlin.Unit;
import quanodor.BasePanel;
import quanodor.CommunityApi;
import quanodor.CommunityCallback;
import quanodor.LayerListener;
import quanodor.RemakeTemplateAdapter;
import quanodor.StickerItem;

public class RemakePreviewPanel extends BasePanel<CommunityCallback> implements View.OnClickListener {
    private PreviewImageView previewImage;
    private RecyclerView recyclerView;
    private View editButton;
    private View similarView;
    private RemakeTemplateAdapter similarAdapter;
    private List<CommunityContent> communityList;
    private Bitmap previewBitmap;
    private CutoutItem editSource;
    private StickerItem editConfig;
    /**
     * Passed to the presenter with each edit click and cleared after the first one that reaches
     * it.
     */
    private boolean firstEdit = true;

    @Override
    public boolean handleBackPressed() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_operation_ui_remake_preview;
    }

    @Override
    public void initViews() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        previewImage = rootView.findViewById(R.id.preview_image_view);
        editButton = rootView.findViewById(R.id.tv_edit_btn);
        editButton.setOnClickListener(this);
        similarView = rootView.findViewById(R.id.tv_community_similar);
        // The adapter is created once and kept, so a later initViews reuses it together with its
        // items.
        if (similarAdapter == null) {
            similarAdapter = new RemakeTemplateAdapter(rootView.getContext(), this::onSimilarClicked);
        }
        setupList();
        if (presenter != null) {
            presenter.onShow();
        }
    }

    private Unit onSimilarClicked(CommunityContent content) {
        if (presenter != null) {
            presenter.onContentLoaded(content);
        }
        return null;
    }


    private void setupList() {
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(similarAdapter);
        // Applies a list received through setContent before the views existed.
        if (communityList != null) {
            similarAdapter.setItems(communityList);
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_edit_btn:
                if (presenter != null) {
                    // firstEdit is cleared only when the presenter actually received the click.
                    presenter.onItemClick(editConfig, editSource, firstEdit);
                    firstEdit = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setLayerInfo(LayerListener layer) {
        this.layerInfo = layer;
    }

    @Override
    public void onDestroy() {
    }

    public void notifyAdapter() {
        if (similarAdapter != null) {
            similarAdapter.commitSelection();
        }
    }


    public void setPreviewBitmap(Bitmap bitmap) {
        // The bitmap is stored even without a view so updateVisibility can see it; when the view
        // exists, display is posted to its message queue.
        previewBitmap = bitmap;
        if (previewImage != null) {
            previewImage.post(() -> showPreview(bitmap));
        }
    }

    private void showPreview(Bitmap bitmap) {
        previewImage.setImageBitmap(bitmap);
        updateVisibility();
    }


    public void setEditConfig(StickerItem config) {
        // A null config is ignored and the previous one is kept.
        if (config != null) {
            editConfig = config;
        }
    }

    public void setEditSource(CutoutItem source) {
        // Stores the result of source.copy() rather than the given object; null is ignored.
        if (source != null) {
            editSource = source.copy();
        }
    }

    public StickerItem getEditConfig() {
        return editConfig;
    }

    public CutoutItem getEditSource() {
        return editSource;
    }

    public void setContent(CommunityContent content) {
        if (content == null) {
            return;
        }
        // A null recommend list triggers a background fetch, while a non-null list, even an empty
        // one, is used as it is.
        communityList = content.getRecommendContentList();
        if (communityList != null) {
            if (similarAdapter != null) {
                similarAdapter.setItems(communityList);
            }
        } else {
            loadSimilar(content);
        }
        // Runs at once; while a fetch is pending the list is null, so the similar label turns
        // invisible if a bitmap is shown, and onSimilarLoaded updates it later.
        updateVisibility();
    }

    private void loadSimilar(CommunityContent content) {
        // Fetches on a background thread and continues on the UI thread, so onSimilarLoaded may
        // touch views.
        Task.callInBackground(() -> fetchSimilar(content))
                .continueWith(this::onSimilarLoaded, Task.UI_THREAD_EXECUTOR);
    }

    private static List fetchSimilar(CommunityContent content) throws Exception {
        // Asks for 4 recommendations for the content's resource id, one row of the 4-column grid.
        return CommunityApi.INSTANCE.fetchRecommendList(content.getResourceId(), 4);
    }

    private Object onSimilarLoaded(Task task) throws Exception {
        if (task == null) {
            return null;
        }
        // The task result replaces communityList; updateVisibility treats a null or empty result
        // as no similar content.
        communityList = (List<CommunityContent>) task.getResult();
        if (similarAdapter != null) {
            similarAdapter.setItems(communityList);
        }
        updateVisibility();
        return null;
    }


    private void updateVisibility() {
        // Does nothing until both the views and a preview bitmap exist; after that the similar
        // label is visible only for a non-empty list, and the grid is shown either way.
        if (similarView == null) {
            return;
        }
        if (previewBitmap == null) {
            return;
        }
        if (communityList == null || communityList.isEmpty()) {
            similarView.setVisibility(View.INVISIBLE);
        } else {
            similarView.setVisibility(View.VISIBLE);
        }
        recyclerView.setVisibility(View.VISIBLE);
    }
}
