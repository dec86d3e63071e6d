/*
 * Forwards each click to the detail state, which plays the current episode in audio mode.
 */
package com.tordemex.adamantium.ui;

import android.view.View;

class AudioClick implements View.OnClickListener {
    final PanelNativeDetail.State owner;

    AudioClick(PanelNativeDetail.State owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View ignored) {
        owner.playCurrent("audio");
    }
}
