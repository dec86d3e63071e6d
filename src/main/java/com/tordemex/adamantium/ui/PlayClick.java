/*
 * Plays the current episode on click, for both the fullscreen button and the player panel.
 */
package com.tordemex.adamantium.ui;

import android.view.View;

class PlayClick implements View.OnClickListener {
    final PanelNativeDetail.State owner;

    PlayClick(PanelNativeDetail.State owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View ignored) {
        owner.playCurrent("");
    }
}
