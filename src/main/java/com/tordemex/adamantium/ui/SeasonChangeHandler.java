/*
 * Receives the season chosen in the picker dialog and reads its seasonNumber. If the item has that
 * season, it becomes the current season and the episode list is rebound with fresh metadata for
 * it. Values that are not numbers and unknown seasons are ignored.
 */
package com.tordemex.adamantium.ui;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class SeasonChangeHandler implements InvocationHandler {
    final PanelNativeDetail.State owner;

    SeasonChangeHandler(PanelNativeDetail.State owner) {
        this.owner = owner;
    }

    @Override
    public Object invoke(Object ignored, Method method, Object[] arguments) throws Exception {
        if (owner.active()) {
            Object value = PanelBridge.get(arguments[0], "seasonNumber");
            if (value instanceof Number && owner.seasons.containsKey(((Number) value).intValue())) {
                owner.season = ((Number) value).intValue();
                owner.bindEpisodes(PanelCatalog.dto(PanelNativeDetail.metadata(owner.item, owner.season), "AssetData"));
            }
        }
        return PanelNativeUi.unit();
    }
}
