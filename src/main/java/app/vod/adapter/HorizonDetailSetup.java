/*
 * Fills a launch extras map for a poster's detail screen with the asset's content id and the row
 * adapter's column code, read when the map is filled.
 */
package app.vod.adapter;

import com.request.result.AssetList;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The extras that open a poster's detail screen. */
final class HorizonDetailSetup implements Function1<Map<String, Object>, Unit> {
    private final AssetList asset;
    private final HorizonListAdapter adapter;

    HorizonDetailSetup(AssetList asset, HorizonListAdapter adapter) {
        this.asset = asset;
        this.adapter = adapter;
    }

    @Override
    public Unit invoke(Map<String, Object> extras) {
        extras.put("extra_content_id", asset.getContentId());
        extras.put("extra_column_code", adapter.getColumnCode());
        return Unit.INSTANCE;
    }
}
