package quanodor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevan.edit.widget.TextColorView;
import com.ptu.photoeditor.R;

/**
 * The story editor's background menu: the template's own colour (reset) and the colour swatches,
 * each previewed through the BackgroundListener; its preview bar's cancel and apply go there too.
 * Each time the board attaches it, the listener is told it opened.
 */
public class BackgroundMenu extends StoryMenu {
    private LinearLayout colorList;

    public BackgroundMenu() {
        super(null);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = super.createView(inflater);
        if (listener instanceof BackgroundListener) {
            ((BackgroundListener) listener).onOpen();
        }
        return view;
    }

    @Override
    public void initViews() {
        Context context = rootView.getContext();
        colorList = new LinearLayout(context);
        TextView reset = (TextView) View.inflate(context, R.layout.story_menu_button, null);
        reset.setText(R.string.story_reset);
        reset.setOnClickListener(v -> {
            if (listener instanceof BackgroundListener) {
                ((BackgroundListener) listener).onReset();
            }
        });
        colorList.addView(reset);
        for (int color : context.getResources().getIntArray(R.array.font_txt_color)) {
            TextColorView swatch = (TextColorView) LayoutInflater.from(context).inflate(R.layout.story_color_item, colorList, false);
            swatch.setContentBackgroundColor(color);
            // a white swatch gets the grey outline, so it shows on the white menu
            swatch.setDefault(color == android.graphics.Color.WHITE);
            swatch.setOnClickListener(v -> {
                if (listener instanceof BackgroundListener) {
                    ((BackgroundListener) listener).onColorChanged(color);
                }
            });
            colorList.addView(swatch);
        }
        HorizontalScrollView pane = new HorizontalScrollView(context);
        pane.addView(colorList);
        content.addView(pane);
    }

    @Override
    protected void showTab(int itemId) {
    }

    public void enterPreview() {
        setSubmenuVisible(true);
    }

    public void exitPreview() {
        setSubmenuVisible(false);
    }
}
