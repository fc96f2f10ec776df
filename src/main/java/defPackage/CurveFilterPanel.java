/*
 * Hosts a CurveConsoleView between close and save buttons and passes edits and button actions to
 * its CurvesMenuCallback listener. initView finds the views, tells the listener the menu is shown,
 * wires the curve view and sets the title. setMenuInfo may run before or after initView, so both
 * set the title once its view and info exist. Point changes go on to the listener as
 * onCurveChanged with their channel.
 */
package defPackage;

import android.view.View;
import android.widget.TextView;

import com.ptu.photoeditor.R;

import quanodor.CurvesMenuCallback;
import quanodor.ScreenUtils;

public class CurveFilterPanel extends quanodor.BasePanel<CurvesMenuCallback> implements View.OnClickListener {

    private View closeButton;
    private View saveButton;
    private TextView nameView;
    private CurveConsoleView curveView;

    @Override
    public int getPanelHeight(View view) {
        // Fixed height of 252dp, converted to pixels for the current screen.
        return ScreenUtils.dp2px(view.getContext(), 252);
    }

    @Override
    public void setMenuInfo(quanodor.LayerListener info) {
        this.menuInfo = info;
        if (this.menuInfo != null && nameView != null) {
            nameView.setText(this.menuInfo.title);
        }
    }

    @Override
    public void initView() {
        closeButton = rootView.findViewById(R.id.close_button);
        saveButton = rootView.findViewById(R.id.save_button);
        nameView = rootView.findViewById(com.camera.menu.R.id.tv_name_view);
        curveView = rootView.findViewById(R.id.filter_tone_console_view);

        saveButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        if (listener != null) {
            listener.onMenuShow();
        }
        setupCurveView();
        if (menuInfo != null && nameView != null) {
            nameView.setText(menuInfo.title);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.close_button) {
            if (id == R.id.save_button && listener != null) {
                listener.save();
            }
        } else {
            quanodor.PanelUtils.hideWithCallback(rootView, this::onCloseClicked);
        }
    }

    private void onCloseClicked() {
        if (listener != null) {
            listener.close();
        }
    }

    /**
     * Point edits from the curve view are forwarded with their channel as onCurveChanged.
     */
    PointChangeListener pointListener = this::onCurvePointChanged;

    private void onCurvePointChanged(int channel, quanodor.PointF2[] point) {
        if (listener != null) {
            listener.onCurveChanged(channel, point);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.edit_v2_curve_filter_ui_layout;
    }

    @Override
    public void hide() {

    }

    private void setupCurveView() {
        curveView.setITouchPointChangeListener(pointListener);
        curveView.initCurve();
    }
}
