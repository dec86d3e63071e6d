/*
 * Handles a tap on an episode in the selection view, through the Kotlin Function2 proxy that
 * bindEpisodes creates. The first argument is read as the row index. The choice is saved for the
 * item and season, the view marks it, and that row is played.
 */
package com.tordemex.adamantium.ui;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

class EpisodeSelectHandler implements InvocationHandler {
    private final Object selection;

    private final int token;

    final PanelNativeDetail.State owner;

    private final ArrayList rows;

    EpisodeSelectHandler(PanelNativeDetail.State owner, int token, ArrayList<JSONObject> rows, Object selection) {
        this.owner = owner;
        this.token = token;
        this.rows = rows;
        this.selection = selection;
    }

    @Override
    public Object invoke(Object ignored, Method method, Object[] arguments) throws Exception {
        int index = ((Number) arguments[0]).intValue();
        // The stale check compares the token from bind time with owner.generation, so a tap from
        // an earlier bind is ignored (token 3 with generation 4 does nothing). The bounds check
        // rejects indexes outside rows.
        if (token == owner.generation && owner.active()
                && index >= 0 && index < rows.size()) {
            PanelDetailPreferences.selected(owner.activity,
                    owner.item.optString("id"), owner.season, index);
            // The episode number falls back to index + 1, so row 0 with no "episode" key is shown
            // as 1.
            PanelNativeUi.call(selection, "select",
                    new Class[] { int.class, int.class }, index,
                    ((JSONObject) rows.get(index))
                            .optInt("episode", index + 1));
            owner.actions.play((JSONObject) rows.get(index));
        }
        return Boolean.TRUE;
    }
}
