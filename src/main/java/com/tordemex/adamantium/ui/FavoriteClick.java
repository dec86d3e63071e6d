/*
 * On click, while the screen is still shown, passes the item to the favorite preference, then
 * refreshes the favorite and subscribe button states.
 */
package com.tordemex.adamantium.ui;

import android.view.View;

class FavoriteClick implements View.OnClickListener {
    final PanelNativeDetail.State owner;

    FavoriteClick(PanelNativeDetail.State owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View ignored) {
        if (owner.active()) {
            PanelDetailPreferences.favorite(owner.activity, owner.item);
            owner.updateActions();
        }
    }
}
