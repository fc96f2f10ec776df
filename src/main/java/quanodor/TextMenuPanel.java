package quanodor;

import android.view.View;

import com.ptu.photoeditor.R;

/**
 * The photo editor's text menu (id 10003): "add text" opens the text editor for a new text
 * sticker; close drops the texts added since the menu opened, save keeps them.
 */
public class TextMenuPanel extends BasePanel<TextMenuCallback> implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.photo_edit_text_menu;
    }

    @Override
    public int getItemHeight(View parent) {
        return ScreenUtils.dp2px(parent.getContext(), 112f);
    }

    @Override
    public void initViews() {
        rootView.findViewById(R.id.add_text_button).setOnClickListener(this);
        rootView.findViewById(R.id.close_button).setOnClickListener(this);
        rootView.findViewById(R.id.save_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (presenter == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.add_text_button) {
            presenter.onAddText();
        } else if (id == R.id.save_button) {
            presenter.save();
        } else {
            presenter.close();
        }
    }
}
