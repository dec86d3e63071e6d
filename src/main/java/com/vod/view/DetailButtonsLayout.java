/*
 * Shows the favourite and subscribe states on the detail screen's buttons: each setter marks its
 * button layout as selected and sets the matching label, so the selected look and the text change
 * together.
 */
package com.vod.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vod.R;

/** The detail screen's buttons; the favourite and subscribe ones show their state. */
public class DetailButtonsLayout extends LinearLayout {

    public DetailButtonsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The child views are looked up on every call, so the layout must already contain both ids.
     */
    public void setFavoriteState(boolean favorite) {
        findViewById(R.id.mLayoutFavorite).setSelected(favorite);
        ((TextView) findViewById(R.id.mTextFavorite)).setText(favorite ? "★ En favoritos" : "☆ Favorito");
    }

    public void setSubscribeState(boolean subscribed) {
        findViewById(R.id.mLayoutSubscribe).setSelected(subscribed);
        ((TextView) findViewById(R.id.mTextSubscribe)).setText(subscribed ? "✓ Suscrito" : "Suscribirse");
    }
}
