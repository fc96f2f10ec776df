/*
 * Builds the content views of the text menu's four tabs once, in initViews, and swaps one of them
 * into content whenever a tab is shown. Each pick (a font, a swatch, reset or an alignment) goes
 * to the one TextListener that textListener fetches from the panel manager, and refresh then marks
 * the font, colour and alignment that the listener reports. With no listener registered, picks do
 * nothing and nothing gets marked. initViews must run before showTab, because showTab adds the
 * views it creates.
 */
package quanodor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.edit.widget.TextColorView;
import com.ptu.photoeditor.R;

import java.util.Arrays;

/**
 * The story editor's text menu: the keyboard tab (the board opens the editor), the font list
 * (TextFontAdapter over the app's fonts), the colour swatches with a reset, and the three
 * alignments (TextAlignAdapter: 0 left, 1 right, 2 centre). Each choice is previewed through the TextListener
 * registered for its tab.
 */
public class TextMenu extends StoryMenu {
    private RecyclerView fontList;
    private TextFontAdapter fontAdapter;
    private LinearLayout colorList;
    private HorizontalScrollView colorPane;
    private RecyclerView alignList;
    private TextAlignAdapter alignAdapter;

    public TextMenu(PanelManager panelManager) {
        super(panelManager);
    }

    @Override
    public void initViews() {
        // Tab ids 30305 to 30308. showTab has no case for the keyboard tab (30305), so that tab
        // leaves content empty and only calls onOpen and refresh.
        addTab(30305, R.string.story_tab_keyboard);
        addTab(30306, R.string.story_tab_font);
        addTab(30307, R.string.story_tab_color);
        addTab(30308, R.string.story_tab_align);
        Context context = rootView.getContext();

        fontList = new RecyclerView(context);
        fontList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is keyed by the names in the fontName array, and refresh selects by the name
        // that the listener returns.
        fontAdapter = new TextFontAdapter(context, Arrays.asList(context.getResources().getStringArray(R.array.fontName)));
        // A font pick goes to the listener without a refresh here. The marks are redone on the
        // next tab show or the next colour or alignment pick.
        fontAdapter.setListener((typeface, fontName) -> {
            TextListener l = textListener();
            if (l != null) {
                l.onFontChanged(typeface, fontName);
            }
        });
        fontList.setAdapter(fontAdapter);

        colorList = new LinearLayout(context);
        // The reset button is the first child of colorList and has no tag, so refresh's tag test
        // always leaves it unselected.
        TextView reset = (TextView) View.inflate(context, R.layout.story_menu_button, null);
        reset.setText(R.string.story_reset);
        reset.setOnClickListener(v -> {
            TextListener l = textListener();
            if (l != null) {
                l.onReset();
                refresh();
            }
        });
        colorList.addView(reset);
        // Each swatch is tagged with its colour int so that refresh can match it against getColor.
        // If the array holds the same colour twice, both swatches get marked.
        for (int color : context.getResources().getIntArray(R.array.font_txt_color)) {
            TextColorView swatch = (TextColorView) LayoutInflater.from(context).inflate(R.layout.story_color_item, colorList, false);
            swatch.setContentBackgroundColor(color);
            // a white swatch gets the grey outline, so it shows on the white menu
            swatch.setDefault(color == android.graphics.Color.WHITE);
            swatch.setTag(color);
            swatch.setOnClickListener(v -> {
                TextListener l = textListener();
                if (l != null) {
                    l.onColorChanged(color);
                    refresh();
                }
            });
            colorList.addView(swatch);
        }

        // The swatch row sits in a horizontal scroll view so a long row can scroll. colorPane, not
        // colorList, is what showTab adds to content.
        colorPane = new HorizontalScrollView(context);
        colorPane.addView(colorList);

        alignList = new RecyclerView(context);
        alignList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        alignAdapter = new TextAlignAdapter(context, Arrays.asList(0, 1, 2));
        alignAdapter.setListener(type -> {
            TextListener l = textListener();
            if (l != null) {
                l.onAlignChanged(type);
                refresh();
            }
        });
        alignList.setAdapter(alignAdapter);
    }

    @Override
    protected void showTab(int itemId) {
        // Clearing first keeps one tab view in content. It also detaches the previous view, so the
        // same view can be added again later without it still having a parent.
        content.removeAllViews();
        TextListener l = textListener();
        if (l != null) {
            // onOpen runs on every tab switch, the keyboard tab included, before the new view is
            // attached.
            l.onOpen();
        }
        switch (itemId) {
            case 30306:
                content.addView(fontList);
                break;
            case 30307:
                content.addView(colorPane);
                break;
            case 30308:
                content.addView(alignList);
                break;
            default:
                break;
        }
        refresh();
    }

    /** Marks the text layer's current font, colour and alignment. */
    public void refresh() {
        TextListener l = textListener();
        // A null fontAdapter means initViews has not run yet, so the views refresh would touch do
        // not exist.
        if (l == null || fontAdapter == null) {
            return;
        }
        String fontName = l.getTypefaceName();
        // A null font name is handed on as an empty string, so selectFont never gets null.
        fontAdapter.selectFont(fontName == null ? "" : fontName);
        fontAdapter.notifyDataSetChanged();
        for (int i = 0; i < colorList.getChildCount(); i++) {
            View view = colorList.getChildAt(i);
            // Children without a tag (the reset button) are always cleared. Every swatch compares
            // its tag with the current colour.
            view.setSelected(view.getTag() != null && (int) view.getTag() == l.getColor());
        }
        // The adapter's list is 0, 1, 2: a position is its alignment.
        if (alignAdapter.getSelectedPosition() != l.getAlign()) {
            // The adapter is rebound only when the alignment differs from its current mark.
            alignAdapter.setSelectedPosition(l.getAlign());
            alignAdapter.notifyDataSetChanged();
        }
    }

    /** The text tabs share one handler (the board registers it under each of them). */
    private TextListener textListener() {
        // Only the handler registered under the font tab (30306) is consulted. Anything that is
        // not a TextListener counts as no listener.
        BaseListener l = panelManager.getListener(30306);
        return l instanceof TextListener ? (TextListener) l : null;
    }
}
