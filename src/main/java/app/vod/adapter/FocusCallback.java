package app.vod.adapter;

import android.view.View;

/** Told when a tile of a list takes or loses the focus. */
public interface FocusCallback {
    void onFocusChanged(View view, boolean hasFocus);
}
