/*
 * On click, while the screen is still shown, passes the item to the subscribe preference, then
 * refreshes the favorite and subscribe button states.
 */
package com.tordemex.adamantium.ui;

import android.view.View;

class SubscribeClick implements View.OnClickListener {
    final PanelNativeDetail.State owner;

    SubscribeClick(PanelNativeDetail.State owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View ignored) {
        if (owner.active()) {
            PanelDetailPreferences.subscribe(owner.activity, owner.item);
            owner.updateActions();
        }
    }
}
