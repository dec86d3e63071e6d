/*
 * Runs when the selection view reports that its episodes are in place, through the Function0 proxy
 * passed to setEpisodes. If the bind that created it is still current, it installs the click
 * proxy, restores the saved episode for this item and season, and lifts the season lock that
 * bindEpisodes set.
 */
package com.tordemex.adamantium.ui;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

class EpisodesReadyHandler implements InvocationHandler {
    private final ArrayList rows;

    final PanelNativeDetail.State owner;

    private final Object click;

    private final int token;

    private final Object selection;

    EpisodesReadyHandler(PanelNativeDetail.State owner, int token, Object selection, Object click, ArrayList<JSONObject> rows) {
        this.owner = owner;
        this.token = token;
        this.selection = selection;
        this.click = click;
        this.rows = rows;
    }

    @Override
    public Object invoke(Object ignored, Method method, Object[] arguments) throws Exception {
        // If a newer bindEpisodes ran, or this screen is gone, nothing happens here. That leaves
        // loadingEpisodes to the newer bind.
        if (token == owner.generation && owner.active()) {
            PanelNativeUi.call(selection, "setOnItemClickListener",
                    new Class[] { Class.forName("kotlin.jvm.functions.Function2") }, click);
            int saved = PanelDetailPreferences.selected(owner.activity,
                    owner.item.optString("id"), owner.season);
            // Clamps the saved index into rows. A saved 7 with 5 rows becomes 4. With no rows it
            // becomes -1, so the guard below skips selection.
            saved = Math.min(Math.max(saved, 0), rows.size() - 1);
            if (saved >= 0) {
                PanelNativeUi.call(selection, "select", new Class[] { int.class, int.class },
                        saved,
                        ((JSONObject) rows.get(saved))
                                .optInt("episode", saved + 1));
            }
            owner.loadingEpisodes = false;
            PanelNativeUi.view(owner.activity, "llSeanson").setEnabled(true);
        }
        // The value from PanelNativeUi.unit() is what the Function0 proxy returns to its caller.
        return PanelNativeUi.unit();
    }
}
