/*
 * Runs the template picker panel: a category view of templates and, when cutout develop mode is
 * on, a second tab listing local template archives. Picks in the category view go straight to the
 * StickerPanelCallback as the sticker. Picking a local archive unzips it off the UI thread and
 * loads its config. The result then goes to the callback as share data, or an upgrade dialog is
 * shown instead. Save and close clicks are forwarded to the same callback.
 */
package quanodor;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ptu.photoeditor.R;
import com.fennomex.camera.lite.utils.MarketUtils;
import com.fennomex.camera.lite.utils.TemplateStore;

import common.widget.tab.SlidingTabLayout;

import defPackage.ExceptionLayout;
import defPackage.ResourceNotSupportedDialog;
import defPackage.TemplateCategoryView;

import java.util.ArrayList;
import java.util.List;

public class TemplateOperationPanel extends BasePanel<StickerPanelCallback> implements View.OnClickListener, TemplateCategoryView.TemplateHandleListener {
    private TextView nameView;
    private SlidingTabLayout tabLayout;
    private RecyclerView localRecyclerView;
    private TemplateCategoryView filterControl;
    private ExceptionLayout exceptionLayout;
    private LocalTemplateAdapter localAdapter;

    @LayoutRes
    @Override
    public int getLayoutId() {
        return R.layout.item_operation_ui_template_layout;
    }

    @Override
    public int getPanelHeight(View v) {
        // Gives 30 percent of the view height in whole pixels; an 800-pixel view gives 800 * 30 /
        // 100 = 240.
        int height = v.getHeight() * 30 / 100;
        return height;
    }

    @Override
    public void onRelease() {
        rootView = null;
    }

    @Override
    public void initView() {
        View closeButton = rootView.findViewById(R.id.close_button);
        View saveButton = rootView.findViewById(R.id.save_button);
        nameView = rootView.findViewById(com.camera.menu.R.id.tv_name_view);
        tabLayout = rootView.findViewById(com.ellevan.edit.R.id.bottom_sliding_tab_layout);
        localRecyclerView =  rootView.findViewById(R.id.rv_local);
        filterControl = rootView.findViewById(R.id.filter_control);
        filterControl.setOnTemplateHandleListener(this);
        exceptionLayout = rootView.findViewById(R.id.exception_layout);
        // The reload action hands over the current template again and reloads the categories.
        exceptionLayout.setReloadOnclickListener(() -> refreshLayout());
        // Tabs and the local list are set up before the first category load below.
        showTab(CutoutMenuProvider.isCutDevelopMode());

        saveButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // If layerInfo is already set, its title shows now; setMenuItem keeps it current
        // afterwards.
        if (layerInfo !=  null) {
            nameView.setText(layerInfo.title);
        }
        refreshLayout();
        if (callback != null) {
            callback.onReset();
        }
    }

    private void applyCurrentTemplate() {
        // Expects a callback to be set, since the cast result is used directly to mark the current
        // sticker in the category view.
        StickerInfo stickerInfo = ((StickerPanelCallback)callback).getSticker();
        filterControl.setCurrentTemplate(stickerInfo);
    }

    public void setTemplate(StickerInfo template) {
        if (filterControl != null && template != null) {
            filterControl.setCurrentTemplate(template);
        }
    }

    private void showTab(boolean show) {
        TemplateStore.Helper.listTemplates();
        // With develop mode on, the name label gives way to the tabs. With it off, only the
        // category view shows and the local list stays hidden.
        if (show) {
            nameView.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);

            setupTabs();
            setupLocalList();
        } else {
            nameView.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);

            filterControl.setVisibility(View.VISIBLE);
            localRecyclerView.setVisibility(View.GONE);
        }
    }

    private void setupLocalList() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        localRecyclerView.setLayoutManager(layoutManager);
        List<LocalTemplateBean> templates =TemplateStore.Helper.listTemplates();
        // Item taps are ignored while no callback is set. Otherwise the archive is extracted and
        // its folder is handed to onLocalTemplateSelected on the UI thread.
        localAdapter = new LocalTemplateAdapter(rootView.getContext(), templates, bean -> {
            if (callback != null) {
                StickerTemplateHelper.unzipAsync(bean, path -> {
                    onLocalTemplateSelected(path);
                });
            }
            return null;
        });
        localRecyclerView.setAdapter(localAdapter);
    }

    private void onLocalTemplateSelected(String path) {
        // A null item means the config's mode or version was rejected and a toast was already
        // shown; visible true means the config is newer than 4 or unreadable.
        StickerItem item = StickerTemplateHelper.loadTemplate(path);
        if (item == null) {
            return;
        }
        if (item.visible) {
            showUpgradeDialog(rootView.getContext());
        } else {
            callback.setShareData(item);
        }
    }

    public static void showUpgradeDialog(Context context) {
        // Confirm opens the app's store page; closing does nothing.
        showUpgradeDialog(context, new ResourceNotSupportedDialog.ResourceDialogListener() {
            @Override
            public void onConfirm() {
                MarketUtils.openGooglePlay(context, "com.ptu.photoeditor");
            }

            @Override
            public void onClose() {
            }
        });
    }

    public static void showUpgradeDialog(Context context, ResourceNotSupportedDialog.ResourceDialogListener listener) {
        ResourceNotSupportedDialog dialog = new ResourceNotSupportedDialog(context);
        dialog.setListener(listener);
        DialogHelper.show(dialog);
        dialog.setDescription(R.string.template_upgrade_des);
        dialog.setTitleImage(R.drawable.common_icon_upgrade);
    }

    private void setupTabs() {
        ArrayList<TabItem> mTabEntities2 = new ArrayList<>();
        Resources res = rootView.getContext().getResources();
        // Tabs are added in order, template first at position 0 and local second at position 1,
        // which is what the listener below tests.
        mTabEntities2.add(new TabData(1, res.getString(R.string.template), 0, 0));
        mTabEntities2.add(new TabData(2, res.getString(R.string.local), 0, 0));
        tabLayout.setTabData(mTabEntities2);
        tabLayout.setOnTabSelectListener(new TabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                if (position == 0) {
                    localRecyclerView.setVisibility(View.GONE);
                    filterControl.setVisibility(View.VISIBLE);

                    filterControl.onShow();
                } else {
                    filterControl.setVisibility(View.GONE);

                    // localAdapter is assigned by setupLocalList, which showTab calls right after
                    // setupTabs. With no local templates the list stays hidden; otherwise the
                    // exception layout is switched to its DATA state.
                    if (localAdapter.getItemCount() == 0) {
                        localRecyclerView.setVisibility(View.GONE);
                    } else {
                        localRecyclerView.setVisibility(View.VISIBLE);
                        exceptionLayout.setLayoutState(ExceptionLayout.LayoutState.DATA);
                    }
                }
            }

            @Override
            public void onTabReselected(int position) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_button) {
            if (callback != null) {
                callback.close();
            }
        } else if (id == R.id.save_button) {
            if (callback != null) {
                callback.save();
            }
        }
    }

    @Override
    public void setMenuItem(LayerListener text) {
        super.setMenuItem(text);
        // nameView is null until initView, so a title set earlier is applied there instead.
        if (layerInfo != null && nameView != null) {
            nameView.setText(layerInfo.title);
        }
    }

    public void onLoading(boolean show) {
    }

    private void refreshLayout() {
        // Runs on first build and on every reload; the current sticker and the exception layout
        // are passed before the categories load.
        applyCurrentTemplate();
        filterControl.setExceptionLayout(exceptionLayout);
        filterControl.loadCategories();
    }

    @Override
    public void onTemplateSelected(StickerInfo info) {
        if (callback != null) {
            callback.setSticker(info);
        }
    }

    public void reloadTemplates() {
        // Does nothing before initView has found the category view.
        if (filterControl != null) {
            filterControl.loadCategories();
        }
    }
}
