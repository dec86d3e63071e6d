/*
 * Shows the welcome layout for 1.5 s, then opens HomeActivity; the delayed start is posted on the
 * main looper and withdrawn when the activity is destroyed.
 */
package com.quavilio.brasiliptv.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.main.ui.activity.HomeActivity;
import com.quavilio.brasiliptv.R;

/** The splash after the login gate: the brand for a moment, then the home screen. */
public final class WelcomeActivity extends Activity {
    private static final long SHOWN_MS = 1500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Finishing after starting home takes the splash off the back stack, so Back from home does
     * not land here.
     */
    private final Runnable next = () -> {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    };

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_welcome);
        handler.postDelayed(next, SHOWN_MS);
    }

    @Override
    protected void onDestroy() {
        // Without this, backing out within 1500 ms would still let the runnable fire and open
        // home.
        handler.removeCallbacks(next);
        super.onDestroy();
    }
}
