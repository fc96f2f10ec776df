package defPackage;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Task;

import com.fennomex.camera.lite.home.template.model.TemplateCacheManager;
import com.fennomex.camera.lite.home.template.model.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import quanodor.PagedResult;
import quanodor.StickerInfo;

/**
 * Shows template categories and one flat list of all their templates.
 */
public class TemplateCategoryView extends LinearLayout {
    private TextView titleView;
    private OperationTemplateAdapter templateAdapter;
    private TemplateTitleAdapter categoryAdapter;
    private List<TemplateCategory> categories;
    private List<StickerInfo> templates;
    private ExceptionLayout exceptionLayout;
    private TemplateHandleListener templateHandleListener;

    public int getDataCount() {
        if (categories == null) {
            return 0;
        }
        return categories.size();
    }

    public void setExceptionLayout(ExceptionLayout layout) {
        exceptionLayout = layout;
        // The reload action re-runs loadCategories.
        exceptionLayout.setReloadOnclickListener(this::loadCategories);
    }

    @Override
    public void setVisibility(int visibility) {
        // Making the view visible is overridden to GONE when there is no data, with the EMPTY
        // state shown instead. Other visibility values pass through unchanged.
        if (visibility == View.VISIBLE && exceptionLayout != null) {
            if (getDataCount() == 0) {
                exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.EMPTY);
                super.setVisibility(View.GONE);
            } else {
                exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.DATA);
                super.setVisibility(View.VISIBLE);
            }
        } else {
            super.setVisibility(visibility);
        }
    }

    public void loadCategories() {
        if (exceptionLayout != null) {
            exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.LOADING);
        }

        Task.callInBackground(() -> TemplateCacheManager.INSTANCE.fetchAllCategories())
                .onSuccess(task -> onCategoriesLoaded(task), Task.UI_THREAD_EXECUTOR);
    }

    private Object onCategoriesLoaded(Task task) throws Exception {
        PagedResult<TemplateCategory> result = (PagedResult<TemplateCategory>) task.getResult();
        categories = result.getItems();
        // Rebuilt on each load. Templates are concatenated in category order, and null categories
        // or template lists are skipped. For example, categories with 3 and 2 templates give 5.
        templates = new ArrayList<>();
        if (getDataCount() == 0) {
            if (exceptionLayout != null) {
                exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.EMPTY);
            }
            // GONE passes straight through the override.
            setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            if (exceptionLayout != null) {
                exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.DATA);
            }

            for (int index = 0; index < categories.size(); index++) {
                TemplateCategory category = categories.get(index);
                if (category == null || category.getTemplates() == null) {
                    continue;
                }
                templates.addAll(categories.get(index).getTemplates());
            }
            categoryAdapter.setCategories(categories);
            templateAdapter.setTemplates(templates);
        }
        return null;
    }

    public void setOnTemplateHandleListener(TemplateHandleListener listener) {
        templateHandleListener = listener;
    }

    protected TemplateCategoryView() {
        super(null);
    }

    public interface TemplateHandleListener {
        void onTemplateSelected(StickerInfo sticker);
    }


}
