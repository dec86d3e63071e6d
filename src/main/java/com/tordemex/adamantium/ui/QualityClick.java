/*
 * Asks the detail state to play the current episode in quality mode, opening that menu when the
 * activity supports it.
 */
package com.tordemex.adamantium.ui;

import android.view.View;

class QualityClick implements View.OnClickListener {
    final PanelNativeDetail.State owner;

    QualityClick(PanelNativeDetail.State owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View ignored) {
        owner.playCurrent("quality");
    }
}
