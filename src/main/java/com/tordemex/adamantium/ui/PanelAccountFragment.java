/*
 * Hosts the account pane inside the PersonalPanel framework. onCreateView builds a
 * PanelAccountView bound to the enclosing activity and registers it with setPaneView, and the
 * focus and visibility queries all delegate to that pane. The pane is refreshed on resume and
 * whenever the panel is shown. It is dropped in onDestroyView, after which every query returns
 * false and refresh calls are skipped.
 */
package com.tordemex.adamantium.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pages.PanelPages;

import app.panel.PersonalPanel;

public final class PanelAccountFragment extends PersonalPanel {
    private PanelAccountView pane;

    @Override public int getPanelId() { return 0; }
    @Override protected boolean hasFocusWithin() { return pane != null && pane.hasFocus(); }
    @Override public boolean isFocused() { return pane != null && pane.hasFocus(); }
    @Override public boolean isPanelVisible() { return pane != null && pane.getVisibility() == View.VISIBLE; }
    @Override public void focusDetails() { if (pane != null) pane.focusDetails(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        Context context = inflater.getContext();
        // Unwrap the context until the hosting activity is reached
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            Context base = ((ContextWrapper) context).getBaseContext();
            // A wrapper whose base is itself would otherwise spin forever. A null base ends the
            // loop at the next check and leads to the exception below.
            if (base == context) break;
            context = base;
        }
        if (!(context instanceof Activity)) throw new IllegalStateException("Account requires an activity");
        pane = new PanelAccountView((Activity) context);
        setPaneView(pane);
        return pane;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        pane = null;
        setPaneView(null);
    }

    @Override public void onPause() { super.onPause(); }

    @Override public void onResume() { super.onResume(); if (pane != null) pane.refresh(); }

    @Override protected void onPanelShown() { if (pane != null) pane.refresh(); }

    @Override public boolean hasPages() { return false; }

    @Override public PanelPages getPages() { return null; }
}
