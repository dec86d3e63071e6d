/*
 * Opens the season picker on click. chooseSeason ignores the tap while episodes are still loading.
 */
package com.tordemex.adamantium.ui;

import android.view.View;

class SeasonClick implements View.OnClickListener {
    final PanelNativeDetail.State owner;

    SeasonClick(PanelNativeDetail.State owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View ignored) {
        owner.chooseSeason();
    }
}
