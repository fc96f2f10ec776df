package quanodor;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A piece of editor UI that a menu entry opens: it inflates its layout once, keeps the menu entry
 * it stands for and the listener (of type T) that its buttons report to. The editors show and
 * hide it in their menu containers. Subclasses name the entry and the listener differently, so
 * each name is set together.
 */
public abstract class ItemView<T> {
    protected View rootView;
    protected View mainScope;

    protected T listener;
    protected T presenter;
    protected T pageView;
    protected T view;
    protected T callback;
    protected T operationCallback;

    public LayerListener layer;
    protected LayerListener layerInfo;
    protected LayerListener menuInfo;
    protected LayerListener itemModel;
    protected LayerListener cachedContents;
    protected LayerListener config;

    /** The state the menu manager keeps for this entry. */
    public Object data;

    private boolean selected;
    private int iconRes;

    public abstract int getLayoutId();

    /** Inflates the layout on the first call and returns the same view afterwards. */
    public View createView(LayoutInflater inflater) {
        if (rootView == null) {
            // Inflated against a parent so that the layout's own size stays on the view for its host.
            rootView = mainScope = inflater.inflate(getLayoutId(), new android.widget.FrameLayout(inflater.getContext()), false);
            initView();
            initViews();
        }
        return rootView;
    }

    public View getRootView() {
        return rootView;
    }

    public void initView() {
    }

    public void initViews() {
    }

    @SuppressWarnings("unchecked")
    public void setListener(BaseListener l) {
        listener = presenter = pageView = view = callback = operationCallback = (T) l;
    }

    public T getCallback() {
        return listener;
    }

    public void setMenuItem(LayerListener item) {
        layer = layerInfo = menuInfo = itemModel = cachedContents = config = item;
    }

    public void setItem(LayerListener item) {
        setMenuItem(item);
    }

    public void setOption(LayerListener item) {
        setMenuItem(item);
    }

    /** The icon a sub-menu shows for this entry; 0 shows the entry's own icon. */
    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getIcon() {
        return iconRes;
    }

    public void setItemInfo(LayerListener item) {
        setMenuItem(item);
    }

    public LayerListener getItemInfo() {
        return layer;
    }

    public void setLayerInfo(LayerListener item) {
        setMenuItem(item);
    }

    public void setMenuInfo(LayerListener item) {
        setMenuItem(item);
    }

    public void setItemModel(LayerListener item) {
        setMenuItem(item);
    }

    public LayerListener getMenuInfo() {
        return layer;
    }

    public LayerListener getLayerListener() {
        return layer;
    }

    public LayerListener getInfo() {
        return layer;
    }

    public LayerListener getOption() {
        return layer;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Height the editor leaves the panel below its canvas. */
    public int getPanelHeight(View parent) {
        return getItemHeight(parent);
    }

    public int getItemHeight(View parent) {
        return getContentHeight(parent);
    }

    public int getContentHeight(View parent) {
        return rootView != null ? rootView.getHeight() : 0;
    }

    public void show() {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
        onShow();
    }

    public void hide() {
        onHide();
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onPageHide() {
        onPause();
    }

    /**
     * True when the press may close the screen; false (a panel's default) when the panel does not
     * take it itself, so its host closes the panel (its callback's close).
     */
    public boolean handleBackPressed() {
        return false;
    }

    /** The screen's back press as the pages answer it; by default handleBackPressed's answer. */
    public boolean onBackPressed() {
        return handleBackPressed();
    }

    public void onFragmentResult(int requestCode) {
    }

    public void release() {
        onRelease();
        onDetach();
    }

    /** Another panel takes this one's place on its page. */
    public void detach() {
        onDetach();
    }

    /** The page hides this UI (its own save or preview starts). */
    public void dismiss() {
        hide();
    }

    /** The panel has left its page (released, or another panel took its place). */
    public void onDetach() {
    }

    public void onRelease() {
    }

    public void onDestroy() {
        release();
    }
}
