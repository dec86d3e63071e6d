/*
 * Shows one category's items in a six-column grid with a search field, rebuilding the grid
 * whenever the query changes or the screen resumes. onCreate checks the category key and playback
 * access before show builds the views; refresh then fetches matching items from PanelCategoryData,
 * hands them to the adapter and swaps the grid for an empty-state message when there are none. The
 * query and selected position are saved in onSaveInstanceState and restored in onCreate.
 */
package com.tordemex.adamantium.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class PanelCategoryActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Category key from the launching intent; refresh and the title depend on it.
     */
    private String key;
    private View grid;
    private Object adapter;
    private TextView title;
    private TextView empty;
    private String query = "";
    /**
     * Grid position to select after refresh; reset to 0 on each new query.
     */
    private int selected;

    protected void onCreate(Bundle state) {
        super.onCreate(state);
        PanelNativeDetail.prepare(this);
        key = getIntent().getStringExtra("category");
        // Finishing before any view exists leaves empty null, which makes onResume skip its
        // refresh.
        if (!PanelCategoryData.isKey(key)) {
            finish();
            return;
        }
        if (!PanelAccess.guardPlayback()) {
            finish();
            return;
        }
        if (state != null) {
            query = state.getString("query", "");
            selected = state.getInt("position", 0);
        }
        try {
            show();
        } catch (Exception exception) {
            PanelNativeUi.error(this, exception);
            failure();
        }
    }

    private void show() throws Exception {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        PanelNativeUi.background(this, root);
        int padding = AccessTheme.dp(this, 28);
        root.setPadding(padding, padding, padding, padding);
        setContentView(root);

        LinearLayout top = new LinearLayout(this);
        top.setGravity(Gravity.CENTER_VERTICAL);
        root.addView(top, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AccessTheme.dp(this, 52)));
        Button back = new Button(this);
        back.setText("‹ Volver");
        back.setTextColor(0xffeef6fa);
        back.setBackgroundResource(PanelNativeUi.resource(this, "drawable",
                "vod_selector_bg_details_bnt"));
        top.addView(back, new LinearLayout.LayoutParams(AccessTheme.dp(this, 120), LinearLayout.LayoutParams.MATCH_PARENT));
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        title = AccessTheme.text(this, "", 22, 0xfff3f6ff);
        title.setPadding(padding, 0, padding, 0);
        top.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        EditText search = new EditText(this);
        search.setSingleLine(true);
        search.setTextColor(0xffeaf4ff);
        search.setHintTextColor(0xffa5b8c3);
        search.setHint("Buscar en esta categoría");
        search.setBackgroundDrawable(AccessTheme.field());
        top.addView(search, new LinearLayout.LayoutParams(AccessTheme.dp(this, 260), LinearLayout.LayoutParams.MATCH_PARENT));
        search.setText(query);

        FrameLayout content = new FrameLayout(this);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
        contentParams.topMargin = AccessTheme.dp(this, 18);
        root.addView(content, contentParams);
        // The grid and adapter are created by class name; the grid gets a null AttributeSet and
        // the adapter a null callback.
        Class<?> gridClass = Class.forName("androidx.leanback.widget.VerticalGridView");
        grid = (View) gridClass.getConstructor(Context.class, AttributeSet.class)
                .newInstance(this, null);
        PanelNativeUi.call(grid, "setNumColumns", new Class<?>[]{int.class}, 6);
        grid.setPadding(padding, AccessTheme.dp(this, 12), padding, padding);
        content.addView(grid, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        adapter = Class.forName("app.vod.adapter.VodSimilarAdapter")
                .getConstructor(Class.forName("kotlin.jvm.functions.Function0")).newInstance(new Object[]{null});
        PanelNativeUi.call(grid, "setAdapter",
                new Class<?>[]{Class.forName("androidx.recyclerview.widget.RecyclerView$Adapter")},
                adapter);
        empty = AccessTheme.text(this, "", 20, 0xffeaf4ff);
        empty.setGravity(Gravity.CENTER);
        content.addView(empty, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Filled before setSelectedPosition so the restored position points into the loaded items.
        refresh();
        PanelNativeUi.call(grid, "setSelectedPosition", new Class<?>[]{int.class}, selected);
        grid.requestFocus();

        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence value, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence value, int start, int before, int count) {
                query = value.toString();
                // The old position belongs to the previous results, so each edit returns selection
                // to the first item.
                selected = 0;
                try {
                    refresh();
                    PanelNativeUi.call(grid, "setSelectedPosition", new Class<?>[]{int.class}, selected);
                } catch (Exception error) {
                    PanelNativeUi.error(PanelCategoryActivity.this, error);
                }
            }

            public void afterTextChanged(Editable value) {
            }
        });
    }

    private void refresh() throws Exception {
        ArrayList<JSONObject> items = PanelCategoryData.items(key, query);
        String[] parts = PanelCategoryData.parse(key);
        // Uses the second element from parse as the heading and appends the count, for example a
        // name with 12 matches shows that name followed by (12).
        title.setText(parts[1] + "  (" + items.size() + ")");
        PanelNativeUi.call(adapter, "setData", new Class<?>[]{List.class},
                PanelCategoryData.assets(items));
        // The message depends only on whether a query is active, telling no-match searches apart
        // from a category that has become empty.
        empty.setText(query.length() > 0
                ? "No hay coincidencias en esta categoría."
                : "Esta categoría ya no tiene contenido disponible.");
        // Exactly one of the empty message and the grid is visible at a time.
        empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        grid.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        PanelChannelFavorites.decorate(this);
    }

    private void failure() {
        new AlertDialog.Builder(this).setMessage("No se pudo abrir la categoría.")
                .setPositiveButton("Volver", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int choice) {
                        finish();
                    }
                }).show();
    }

    protected void onResume() {
        super.onResume();
        // A null empty view means show did not finish building, so there is nothing to refresh.
        // Otherwise catalog changes made while the screen was away are picked up.
        if (empty != null) try {
            refresh();
        } catch (Exception error) {
            PanelNativeUi.error(this, error);
        }
    }

    /**
     * If grid is null or the call fails, only the query is saved and the position restores as 0.
     */
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putString("query", query);
        try {
            state.putInt("position",
                    ((Number) PanelNativeUi.call(grid, "getSelectedPosition")).intValue());
        } catch (Exception ignored) {
        }
    }
}
