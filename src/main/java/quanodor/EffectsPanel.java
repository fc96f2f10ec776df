package quanodor;

import com.ptu.photoeditor.R;

import defPackage.ExceptionLayout;
import defPackage.SpiralListView;
import defPackage.ViewType;
import kotlin.Unit;

/**
 * Effects of a layer (menu 22018): the effect resources of SpiralRepository, "none" to clear the
 * effect, and (when the panel is made with it) the opacity bar. A resource waiting for an unlock
 * goes to the host with this panel; once the host has unlocked it, it calls applySelected and the
 * list replays the press.
 */
public class EffectsPanel extends ToolPanel<EffectsToolCallback> {
    private static final String NONE = "none";

    private final boolean showOpacity;
    private BlendParams params = new BlendParams();
    private SpiralListView resourceList;

    public EffectsPanel(boolean showOpacity) {
        this.showOpacity = showOpacity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cutout_resource_panel;
    }

    @Override
    protected void bindOptions() {
        addOption(R.string.cutout_tool_none, NONE);
        resourceList = rootView.findViewById(R.id.resource_list);
        resourceList.setMResourceType(ViewType.EFFECTS);
        resourceList.setOnSpiralClick(resource -> {
            if (callback != null) {
                selectOption(null);
                callback.onResourceSelected(resource);
            }
            return Unit.INSTANCE;
        });
        resourceList.setPayAdvanceMaterialClickListener((resourceId, view) -> {
            if (callback != null) {
                callback.onLockedResourceSelected(resourceId, this);
            }
        });
        ExceptionLayout exceptionLayout = rootView.findViewById(R.id.resource_exception);
        exceptionLayout.setReloadOnclickListener(() -> resourceList.loadLayout(exceptionLayout));
        resourceList.loadLayout(exceptionLayout);
    }

    @Override
    protected void onOpen() {
        BlendParams original = null;
        String resourceId = null;
        if (callback != null) {
            callback.onStart();
            original = callback.getOriginalParams();
            resourceId = callback.getCurrentResourceId();
        }
        params = original != null ? original.copy() : new BlendParams();
        selectOption(resourceId == null ? NONE : null);
        resourceList.setSpiralSelectId(resourceId);
        showSeekBar(showOpacity, params.opacity);
    }

    @Override
    protected void onOptionClick(Object tag) {
        if (NONE.equals(tag) && callback != null) {
            resourceList.setSpiralSelectId(null);
            callback.clearEffect();
        }
    }

    /** Applies the resource pressed last, after the host has unlocked it. */
    public void applySelected() {
        if (resourceList != null) {
            resourceList.retryPendingClick();
        }
    }

    @Override
    protected void onSeek(int progress) {
        params.opacity = progress;
        if (callback != null) {
            callback.setParams(params.copy());
        }
    }

    @Override
    public void onRelease() {
        if (resourceList != null) {
            resourceList.release();
        }
    }
}
