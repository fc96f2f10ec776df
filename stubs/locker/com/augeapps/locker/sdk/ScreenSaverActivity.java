package com.augeapps.locker.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the lock-screen SDK's screen-saver page (the SDK is not served): a plain page
 * that shows the time; a tap closes it. The app's ten locker pages are empty subclasses.
 */
public class ScreenSaverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView clock = new TextView(this);
        clock.setGravity(Gravity.CENTER);
        clock.setTextSize(48);
        clock.setText(DateFormat.getTimeFormat(this).format(System.currentTimeMillis()));
        clock.setOnClickListener(v -> finish());
        setContentView(clock);
    }
}
