package com.vod.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import app.vod.adapter.FilterAdapter;

import com.request.result.AssetList;
import com.tordemex.adamantium.ui.PanelAdultCatalog;

import io.reactivex.disposables.Disposable;

import java.util.List;

import portal.PortalHelper;

/** The whole of one category of a VOD column, named by its title: a six-column grid of its titles. */
public class VodCategoryActivity extends Activity {
    private Disposable loading;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        String name = title();
        title.setText(name == null ? "" : name);
        screen.addView(title);
        VerticalGridView grid = new VerticalGridView(this);
        grid.setNumColumns(6);
        FilterAdapter adapter = new FilterAdapter();
        grid.setAdapter(adapter);
        screen.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(screen);
        String code = columnCode();
        loading = PortalHelper.Companion.get().getColumnTitles(code == null ? "" : code).subscribe(column -> {
            // Adult titles and those the panel disables stay off the grid, as on the home rows.
            List<AssetList> titles = PanelAdultCatalog.general(column);
            adapter.setItemTotal(titles.size());
            adapter.setData(titles);
        }, error -> Log.w("VodCategoryActivity", "Columna " + code + " no disponible", error));
    }

    /** The screen's title. */
    protected String title() {
        return getIntent().getStringExtra("extra_title");
    }

    /** The code of the column or category whose titles are shown. */
    protected String columnCode() {
        return getIntent().getStringExtra("extra_column_code");
    }

    @Override
    protected void onDestroy() {
        loading.dispose();
        super.onDestroy();
    }
}
