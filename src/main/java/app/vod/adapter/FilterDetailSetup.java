/*
 * Fills a launch extras map for a grid item's detail screen with the asset's content id and type,
 * plus the play entrance and index read from the grid adapter.
 */
package app.vod.adapter;

import com.request.result.AssetList;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The extras that open a grid item's detail screen. */
final class FilterDetailSetup implements Function1<Map<String, Object>, Unit> {
    private final AssetList asset;
    private final FilterAdapter adapter;

    FilterDetailSetup(AssetList asset, FilterAdapter adapter) {
        this.asset = asset;
        this.adapter = adapter;
    }

    /**
     * The adapter's values are read when the map is filled, not at construction, so they follow
     * the adapter as it is at launch.
     */
    @Override
    public Unit invoke(Map<String, Object> extras) {
        extras.put("extra_content_id", asset.getContentId());
        extras.put("extra_type", asset.getType());
        extras.put("extra_play_entrance", FilterAdapter.getPlayEntrance(adapter));
        extras.put("extra_play_index", FilterAdapter.getPlayIndex(adapter));
        return Unit.INSTANCE;
    }
}
