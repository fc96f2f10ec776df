/*
 * Builds a full-width custom toast from a layout, showing the given text pushed down by topPad
 * pixels. One static Toast is shared, so each call replaces the previous toast.
 */
package com.belsaren.quanodor.gallery.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belsaren.quanodor.gallery.R;

import quanodor.ScreenUtils;

public class ToastUtils {

    private static Toast toast;

    public static Toast makeToast(Context context, String text, int duration, int topPad) {
        // The earlier toast is cancelled, so it is hidden or dropped from the queue before its
        // replacement is made.
        if (toast == null) {
            toast = new Toast(context);
        } else {
            toast.cancel();
            toast = null;
            toast = new Toast(context);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_toast_album_select_max, null);
        view.setPadding(0, topPad, 0, 0);

        TextView textV = view.findViewById(R.id.toast_text);
        textV.setText(text);
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(Gravity.FILL, 0, 0);

        // Gravity.FILL with a screen-width layout makes the view span the screen, so topPad alone
        // sets where the text sits vertically.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) ScreenUtils.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
        toast.getView().setLayoutParams(params);
        toast.getView().setSystemUiVisibility(1024);
        return toast;
    }
}
