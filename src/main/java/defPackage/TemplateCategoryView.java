/*
 * Compound view with a horizontal row of category titles above one horizontal template list,
 * formed by joining every category's templates in order. Categories are fetched in a background
 * task from TemplateCacheManager and applied on the UI thread, while an optional ExceptionLayout
 * mirrors the loading, empty, error and data states and offers a reload. Picking a category
 * scrolls the template list to that category's first template by summing the sizes of the
 * categories before it. The host's current template is remembered and marked by id whenever the
 * list or the current template changes, and template clicks go to the TemplateHandleListener.
 */
package defPackage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Task;

import com.fennomex.camera.lite.home.template.model.TemplateCacheManager;
import com.fennomex.camera.lite.home.template.model.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import com.ptu.photoeditor.R;

import kotlin.Unit;
import quanodor.PagedResult;
import quanodor.StickerInfo;

public class TemplateCategoryView extends LinearLayout {
    private TextView titleView;
    private OperationTemplateAdapter templateAdapter;
    private TemplateTitleAdapter categoryAdapter;
    private List<TemplateCategory> categories;
    /**
     * Flat list of all categories' templates in category order; positions in the template adapter
     * index into it.
     */
    private List<StickerInfo> templates;
    private ExceptionLayout exceptionLayout;
    private TemplateHandleListener templateHandleListener;
    private RecyclerView categoryList;
    private RecyclerView templateList;
    /** The template the host shows now; marked in the list once it is loaded. */
    private StickerInfo currentTemplate;

    public TemplateCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflates into this view itself, so the child lookups below find the layout's views.
        inflate(context, R.layout.view_template_category, this);
        titleView = findViewById(R.id.tv_category_title);
        categoryList = findViewById(R.id.rv_category);
        templateList = findViewById(R.id.rv_template);
        categoryAdapter = new TemplateTitleAdapter(context, this::onCategorySelected);
        categoryList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        categoryList.setAdapter(categoryAdapter);
        templateAdapter = new OperationTemplateAdapter(context, this::onTemplateClicked);
        templateList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        templateList.setAdapter(templateAdapter);
    }

    /** Scrolls the template list to the first template of the category at index. */
    private Unit onCategorySelected(Integer index) {
        int first = 0;
        // Null categories or template lists count as zero, matching how onCategoriesLoaded skips
        // them when flattening. Example: sizes 3, 5 and 2 with index 2 give first = 8, the first
        // template of the third category. The size bound stops an out-of-range index from reading
        // past the end.
        for (int i = 0; i < index && i < categories.size(); i++) {
            TemplateCategory category = categories.get(i);
            if (category != null && category.getTemplates() != null) {
                first += category.getTemplates().size();
            }
        }
        ((LinearLayoutManager) templateList.getLayoutManager()).scrollToPositionWithOffset(first, 0);
        return Unit.INSTANCE;
    }

    private Unit onTemplateClicked(Integer position) {
        // The position indexes the flat list, so it can point at any category's template.
        StickerInfo template = templates.get(position);
        // Remembered so that a later reload marks the same template again.
        currentTemplate = template;
        templateAdapter.setSelectedPosition(position);
        if (templateHandleListener != null) {
            templateHandleListener.onTemplateSelected(template);
        }
        return Unit.INSTANCE;
    }

    /** Marks the template with the same id, now or once the list is loaded. */
    public void setCurrentTemplate(StickerInfo template) {
        currentTemplate = template;
        markCurrentTemplate();
    }

    private void markCurrentTemplate() {
        // Without loaded templates or a current template nothing happens; each successful load
        // calls this again.
        if (templates == null || currentTemplate == null) {
            return;
        }
        for (int i = 0; i < templates.size(); i++) {
            // Matches by id using equals, not by object; the first match is selected and scrolled
            // to, and no match leaves the selection unchanged.
            if (templates.get(i).getId().equals(currentTemplate.getId())) {
                templateAdapter.setSelectedPosition(i);
                templateList.scrollToPosition(i);
                return;
            }
        }
    }

    /** Shown again (a tab switched back to it): shows the list, or the empty state without data. */
    public void onShow() {
        setVisibility(VISIBLE);
    }

    public int getDataCount() {
        // Counts categories, not templates; it is zero before any load.
        if (categories == null) {
            return 0;
        }
        return categories.size();
    }

    public void setExceptionLayout(ExceptionLayout layout) {
        exceptionLayout = layout;
        // The reload action in the exception layout restarts loading.
        exceptionLayout.setReloadOnclickListener(this::loadCategories);
    }

    @Override
    public void setVisibility(int visibility) {
        // A request to show, with an exception layout present, is decided by the data: no
        // categories gives the empty state and keeps this view gone, otherwise the data state and
        // this view are shown. Other values pass straight through.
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
            // The loading state appears before the fetch starts.
            exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.LOADING);
        }

        Task.callInBackground(() -> TemplateCacheManager.INSTANCE.fetchAllCategories())
                .continueWith(task -> {
                    // A failed or cancelled fetch shows the error state only if nothing was loaded
                    // before; otherwise the earlier data stays on screen.
                    if (task.isFaulted() || task.isCancelled()) {
                        if (exceptionLayout != null) {
                            exceptionLayout.setLayoutState(getDataCount() == 0
                                    ? ExceptionLayout.LayoutState.ERROR : ExceptionLayout.LayoutState.DATA);
                        }
                        return null;
                    }
                    return onCategoriesLoaded(task);
                }, Task.UI_THREAD_EXECUTOR);
    }

    private Object onCategoriesLoaded(Task task) throws Exception {
        PagedResult<TemplateCategory> result = (PagedResult<TemplateCategory>) task.getResult();
        // Each successful load replaces categories and rebuilds templates from scratch.
        categories = result.getItems();
        templates = new ArrayList<>();
        if (getDataCount() == 0) {
            if (exceptionLayout != null) {
                exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.EMPTY);
            }
            // Goes through the setVisibility override above, which only acts on a request to show.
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
            // Both adapters are fed before marking, so the current template's position exists in
            // the template adapter.
            categoryAdapter.setCategories(categories);
            templateAdapter.setTemplates(templates);
            markCurrentTemplate();
        }
        return null;
    }

    public void setOnTemplateHandleListener(TemplateHandleListener listener) {
        templateHandleListener = listener;
    }

    /** Simple play hides the templates' price tips (the enhance preview shows them without). */
    public void setSimplePlay(boolean simplePlay) {
        templateAdapter.setBuyTipHidden(simplePlay);
        // A full refresh makes already bound items redraw with the new tip setting.
        templateAdapter.notifyDataSetChanged();
    }

    protected TemplateCategoryView() {
        super(null);
    }

    /**
     * Receives the template chosen by a click in the template list.
     */
    public interface TemplateHandleListener {
        void onTemplateSelected(StickerInfo sticker);
    }


}
