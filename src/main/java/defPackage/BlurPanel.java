/*
 * Bottom panel for choosing a blur style and tuning it with up to two sliders, reporting each
 * choice to its BlurPanelCallback presenter. initViews wires the views, reads any saved BlurBean
 * from the presenter and then builds the style list, whose selection and slider visibility are
 * restored from that bean. A style's order value, not its list position, decides which sliders
 * show: 0 hides both, 2 shows both, anything else shows only the first. Touches anywhere in each
 * slider's wider container are rewritten into the slider's own range, so the thumb can be dragged
 * from outside the thin bar.
 */
package defPackage;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ptu.photoeditor.R;
import com.ellevan.bean.BlurItem;
import com.fennomex.camera.lite.cutout.ui.blur.BlurBean;

import java.util.ArrayList;
import java.util.List;

import quanodor.BasePanel;
import quanodor.BlurAdapter;
import quanodor.BlurPanelCallback;
import quanodor.LayerListener;
import quanodor.PanelUtils;

public class BlurPanel extends BasePanel<BlurPanelCallback> implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private View closeButton;
    private View saveButton;
    private TextView nameView;
    private RecyclerView recyclerList;
    private SeekBar sizeSeekBar;
    private View seekBarLayout;
    private SeekBar sizeSeekBar2;
    private View seekBarLayout2;
    /**
     * Saved settings from the presenter; its size, type and blurAngle seed the sliders and the
     * selected style. Stays null when there is no presenter.
     */
    private BlurBean blurBean;
    /**
     * Styles in display order, rebuilt by buildBlurItems and searched by findSelectedIndex; the
     * same list object is passed to the adapter.
     */
    List<BlurItem> blurItems = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.item_operation_ui_blur_layout;
    }

    @Override
    public void initViews() {
        // 初始化视图
        closeButton = rootView.findViewById(R.id.close_button);
        saveButton = rootView.findViewById(R.id.save_button);
        nameView = rootView.findViewById(com.camera.menu.R.id.tv_name_view);
        recyclerList = rootView.findViewById(R.id.recycler_list);

        // 设置点击监听
        saveButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // 初始化控件
        sizeSeekBar = rootView.findViewById(com.camera.menu.R.id.size_seek_bar);
        sizeSeekBar2 = rootView.findViewById(R.id.size_seek_bar2);
        // The title is set here as well as in setMenuItem, so it appears whichever of the two runs
        // first.
        if (layerInfo != null) {
            nameView.setText(layerInfo.title);
        }

        // 设置触摸事件转发
        seekBarLayout = rootView.findViewById(com.camera.menu.R.id.seekBarLayout);
        // The container, not the slider, receives the touch and hands it to forwardSizeTouch; both
        // containers start hidden until setupBlurList knows the style.
        seekBarLayout.setOnTouchListener((v, event) -> forwardSizeTouch(v, event));
        seekBarLayout.setVisibility(View.GONE);

        seekBarLayout2 = rootView.findViewById(R.id.seekBarLayout2);
        seekBarLayout2.setOnTouchListener((v, event) -> forwardSize2Touch(v, event));
        seekBarLayout2.setVisibility(View.GONE);

        // The presenter is told to hide before the saved bean is read, and the bean must be read
        // before setupBlurList, which uses it to restore the sliders.
        if (presenter != null) {
            presenter.onHide();
            blurBean = presenter.getBlurBean();
        }

        // 设置模糊列表
        setupBlurList();
    }

    /**
     * 转发尺寸触摸事件
     */
    private boolean forwardSizeTouch(View v, MotionEvent event) {
        Rect rect = new Rect();
        sizeSeekBar.getHitRect(rect);
        // Only touches within 50 pixels above or below the slider's hit rectangle are forwarded;
        // any other touch returns false and is not consumed.
        if (event.getY() >= rect.top - 50 && event.getY() <= rect.bottom + 50) {
            // The event is pinned to the slider's vertical centre and its X is made relative to
            // the slider's left edge, clamped to 0..width. Example: hit rect left 40, width 600; a
            // touch at x 20 gives -20, clamped to 0, and one at x 700 gives 660, clamped to 600.
            float newY = rect.top + rect.height() / 2;
            float newX = event.getX() - rect.left;

            // 限制X坐标范围
            if (newX < 0) {
                newX = 0;
            } else if (newX > rect.width()) {
                newX = rect.width();
            }

            // The new event keeps the original down time, event time, action and meta state, so
            // down, move and up still reach the slider as one gesture.
            MotionEvent newEvent = MotionEvent.obtain(
                    event.getDownTime(),
                    event.getEventTime(),
                    event.getAction(),
                    newX,
                    newY,
                    event.getMetaState()
            );
            return sizeSeekBar.onTouchEvent(newEvent);
        }
        return false;
    }

    /**
     * 转发第二个尺寸控件的触摸事件
     */
    private boolean forwardSize2Touch(View v, MotionEvent event) {
        // Same forwarding as forwardSizeTouch, with the same 50-pixel band and X clamping, but
        // aimed at the second slider.
        Rect rect = new Rect();
        sizeSeekBar2.getHitRect(rect);
        if (event.getY() >= rect.top - 50 && event.getY() <= rect.bottom + 50) {
            float newY = rect.top + rect.height() / 2;
            float newX = event.getX() - rect.left;

            // 限制X坐标范围
            if (newX < 0) {
                newX = 0;
            } else if (newX > rect.width()) {
                newX = rect.width();
            }

            MotionEvent newEvent = MotionEvent.obtain(
                    event.getDownTime(),
                    event.getEventTime(),
                    event.getAction(),
                    newX,
                    newY,
                    event.getMetaState()
            );
            return sizeSeekBar2.onTouchEvent(newEvent);
        }
        return false;
    }

    /**
     * 设置模糊效果列表
     */
    private void setupBlurList() {
        // 创建水平布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerList.setLayoutManager(layoutManager);

        // 创建适配器并设置数据
        BlurAdapter adapter = new BlurAdapter(rootView.getContext(), buildBlurItems());
        recyclerList.setAdapter(adapter);

        // 设置选择监听
        adapter.setOnItemSelectListener(this::onBlurItemSelected);

        // 初始化值
        if (blurBean != null) {
            // The first slider is restored from the saved size; the second is restored only for
            // type 2, the only type that shows it.
            sizeSeekBar.setProgress(blurBean.size);
            switch (blurBean.type) {
                case 0:
                    seekBarLayout.setVisibility(View.GONE);
                    seekBarLayout2.setVisibility(View.GONE);
                    break;
                case 2:
                    seekBarLayout.setVisibility(View.VISIBLE);
                    sizeSeekBar2.setProgress(blurBean.blurAngle);
                    seekBarLayout2.setVisibility(View.VISIBLE);
                    break;
                default:
                    seekBarLayout.setVisibility(View.VISIBLE);
                    seekBarLayout2.setVisibility(View.GONE);
                    break;
            }

            // The list index differs from the type: motion has order 2 but sits at index 3, after
            // lens blur with order 6. A type with no matching item falls back to index 0, the
            // original entry.
            int selectedPosition = findSelectedIndex(blurBean);
            adapter.setSelectedPosition(selectedPosition);
            recyclerList.scrollToPosition(selectedPosition);
            // Index 0 hides the first slider and any other index shows it, overriding what the
            // switch above set for it; an unmatched type therefore ends with that slider hidden.
            if (selectedPosition == 0) {
                seekBarLayout.setVisibility(View.GONE);
            } else {
                seekBarLayout.setVisibility(View.VISIBLE);
            }

        } else {
            // Without a saved bean the first slider starts at 25 and both containers stay hidden,
            // as initViews left them.
            sizeSeekBar.setProgress(25);
        }

        // Listeners are attached only after the initial setProgress calls, so restoring saved
        // values does not report radius or mode changes to the presenter.
        sizeSeekBar.setOnSeekBarChangeListener(this);

        sizeSeekBar2.setOnSeekBarChangeListener(this);

    }

    /**
     * 模糊项选择处理
     */
    private void onBlurItemSelected(BlurItem item) {
        // Applies the same visibility rules as the restore in setupBlurList, then passes the
        // chosen order to the presenter.
        switch (item.getOrder()) {
            case 0:
                seekBarLayout.setVisibility(View.GONE);
                seekBarLayout2.setVisibility(View.GONE);
                break;
            case 2:
                seekBarLayout.setVisibility(View.VISIBLE);
                seekBarLayout2.setVisibility(View.VISIBLE);
                break;
            default:
                seekBarLayout.setVisibility(View.VISIBLE);
                seekBarLayout2.setVisibility(View.GONE);
                break;
        }
        if (presenter != null) {
            presenter.onStrengthChanged(item.getOrder());
        }
    }

    /**
     * 查找选择的项索引
     */
    private int findSelectedIndex(BlurBean blurBean) {
        // Returns the first item whose order equals the saved type.
        for (int i = 0; i < blurItems.size(); i++) {
            if (blurItems.get(i).getOrder() == blurBean.type) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 构建模糊项列表
     */
    private List<BlurItem> buildBlurItems() {
        LayerListener model;
        if (presenter != null) {
            model = presenter.getLayerModel();
        } else {
            model = null;
        }

        // Cleared first so that a repeated call rebuilds the list instead of appending duplicates.
        blurItems.clear();

        // The original entry is locked and has order 0, which hides both sliders; the remaining
        // entries use orders 1 to 6 in a display sequence that is not numeric.
        BlurItem origin = new BlurItem();
        origin.setIndex(R.drawable.edit_blur_original);
        origin.setTitle(rootView.getContext().getString(com.ellevan.edit.R.string.origin));
        origin.setLocked(true);
        origin.setOrder(0);
        blurItems.add(origin);

        BlurItem gaussian = new BlurItem();
        gaussian.setIndex(R.drawable.edit_blur_gaussian);
        gaussian.setTitle(rootView.getContext().getString(R.string.gaussian));
        gaussian.setOrder(1);
        blurItems.add(gaussian);
        BlurItem lens = new BlurItem();
        lens.setIndex(R.drawable.edit_blur_lens_blur);
        lens.setTitle(rootView.getContext().getString(R.string.lens_blur));
        lens.setOrder(6);
        blurItems.add(lens);
        BlurItem motion = new BlurItem();
        motion.setIndex(R.drawable.edit_blur_motion);
        motion.setTitle(rootView.getContext().getString(R.string.motion));
        motion.setOrder(2);
        blurItems.add(motion);

        BlurItem radialSpin = new BlurItem();
        radialSpin.setIndex(R.drawable.edit_blur_radial_spin);
        radialSpin.setTitle(rootView.getContext().getString(R.string.radial_spin));
        radialSpin.setOrder(3);
        blurItems.add(radialSpin);

        BlurItem radialZoom = new BlurItem();
        radialZoom.setIndex(R.drawable.edit_blur_radial_zoom);
        radialZoom.setTitle(rootView.getContext().getString(R.string.radial_zoom));
        radialZoom.setOrder(4);
        blurItems.add(radialZoom);

        BlurItem pixel = new BlurItem();
        pixel.setIndex(R.drawable.edit_blur_pixel);
        pixel.setTitle(rootView.getContext().getString(R.string.pixelation));
        pixel.setOrder(5);
        blurItems.add(pixel);

        // 图层类型为 21101 时额外提供圆形与线性模糊
        if (model != null && model.id == 21101) {
            BlurItem circle = new BlurItem();
            circle.setIndex(R.drawable.edit_blur_gaussian_radial);
            circle.setTitle(rootView.getContext().getString(R.string.circle));
            circle.setVisible(true);
            // Orders 101 and 102 fall to the default case, so these two show only the first
            // slider.
            circle.setOrder(101);
            blurItems.add(circle);

            BlurItem line = new BlurItem();
            line.setIndex(R.drawable.edit_blur_gaussian_line);
            line.setTitle(rootView.getContext().getString(R.string.line));
            line.setVisible(true);
            line.setOrder(102);
            blurItems.add(line);
        }

        return blurItems;
    }

    @Override
    public void onClick(View view) {
        // Close hides the panel first and calls presenter.close only from the hide callback; save
        // goes straight to the presenter and leaves the panel open.
        switch (view.getId()) {
            case R.id.close_button:
                PanelUtils.hideWithCallback(rootView, this::closeEditor);
                break;
            case R.id.save_button:
                if (presenter != null) {
                    presenter.save();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 关闭编辑器
     */
    private void closeEditor() {
        if (presenter != null) {
            presenter.close();
        }
    }

    @Override
    public void setMenuItem(LayerListener layer) {
        // nameView is null until initViews runs, and initViews then applies the title itself.
        super.setMenuItem(layer);
        if (layerInfo != null && nameView != null) {
            nameView.setText(layerInfo.title);
        }
    }

    @Override
    public void onHide() {
        PanelUtils.hide(rootView);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (presenter == null) {
            return;
        }
        // The sliders are told apart by view id: the first reports its value as a radius, the
        // second as a mode value.
        switch (seekBar.getId()) {
            case com.camera.menu.R.id.size_seek_bar:
                presenter.onRadiusChanged(progress);
                break;
            case R.id.size_seek_bar2:
                presenter.onModeChanged(progress);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Called when a drag on either slider starts; the end of the drag calls onReset below.
        if (presenter != null) {
            presenter.onPanelShow();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (presenter != null) {
            presenter.onReset();
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the panel from both sliders so that no progress changes reach the presenter
        // after destruction.
        if (sizeSeekBar != null) {
            sizeSeekBar.setOnSeekBarChangeListener(null);
        }
        if (sizeSeekBar2 != null) {
            sizeSeekBar2.setOnSeekBarChangeListener(null);
        }
    }
}
