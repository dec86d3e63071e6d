package com.main.ui.activity;

import android.view.View;

/** Shows or hides the home screen's side menu. */
public final class MenuController {
    private final View menu;

    MenuController(View menu) {
        this.menu = menu;
    }

    public void setHidden(boolean hidden) {
        menu.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}
