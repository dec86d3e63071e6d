/*
 * Gives the kids category screen a static start helper that opens it with the category id, title,
 * source and column code as extras, which VodCategoryActivity reads to title and load its grid.
 */
package com.vod.ui.activity;

import android.content.Context;

import app.analytics.VodNavigator;

import java.util.List;

/** A category opened from a row of category posters. */
public class KidsCategoryActivity extends VodCategoryActivity {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public void start(Context context, int categoryId, String title, String columnCode, String source,
                List posterList, String code) {
            // The column whose titles load is the one named by code, put under extra_column_code.
            VodNavigator.INSTANCE.startActivity(context, KidsCategoryActivity.class, null, values -> {
                values.put("extra_category_id", categoryId);
                values.put("extra_title", title);
                values.put("extra_source", source);
                values.put("extra_column_code", code);
                return kotlin.Unit.INSTANCE;
            });
        }
    }
}
