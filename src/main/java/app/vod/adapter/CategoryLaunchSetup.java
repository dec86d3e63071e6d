/*
 * Fills a launch extras map with the row adapter's column code and title, read when invoked, so
 * the category screen opens on the row it came from.
 */
package app.vod.adapter;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The extras that open a row's whole category. */
final class CategoryLaunchSetup implements Function1<Map<String, Object>, Unit> {
    private final HorizonListAdapter adapter;

    CategoryLaunchSetup(HorizonListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Unit invoke(Map<String, Object> extras) {
        extras.put("extra_column_code", adapter.getColumnCode());
        extras.put("extra_title", adapter.getTitle());
        return Unit.INSTANCE;
    }
}
