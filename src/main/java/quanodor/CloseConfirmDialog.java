package quanodor;

import android.content.Context;
import android.view.View;

import com.ptu.photoeditor.R;

/**
 * Asks before a tab panel closes after the user came in by "+ Sticker" (entry 23105):
 * the positive button dismisses and runs the close, the negative one only dismisses.
 */
public class CloseConfirmDialog {

    public static void show(View anchor, Runnable onClose) {
        Context context = anchor.getContext();
        ConfirmDialog[] holder = new ConfirmDialog[1];
        holder[0] = new ConfirmDialog(context, new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onNegativeClick(int type) {
                holder[0].dismiss();
            }

            @Override
            public void onPositiveClick(int type) {
                holder[0].dismiss();
                onClose.run();
            }
        }, context.getString(R.string.cutout_close_title), context.getString(R.string.cutout_close_message), 0,
                context.getString(R.string.cutout_close_cancel), context.getString(R.string.cutout_close_ok), true, true);
        DialogHelper.show(holder[0]);
    }
}
