package app.panel;

import android.view.View;

import androidx.fragment.app.Fragment;

import pages.PanelPages;

/**
 * A page of the personal centre's pager. The subclass builds its view and hands it over with
 * setPaneView; focus and visibility are answered from that view.
 */
public abstract class PersonalPanel extends Fragment {
    private View paneView;
    private boolean loaded;

    public abstract int getPanelId();

    protected boolean hasFocusWithin() {
        return paneView != null && paneView.hasFocus();
    }

    public boolean isFocused() {
        return hasFocusWithin();
    }

    public boolean isPanelVisible() {
        return paneView != null && paneView.getVisibility() == View.VISIBLE;
    }

    /** Moves the focus into the panel. */
    public void focusDetails() {
        if (paneView != null) paneView.requestFocus();
    }

    /** Called by load() when the panel is first shown. */
    protected void onPanelShown() {
    }

    public boolean hasPages() {
        return false;
    }

    public PanelPages getPages() {
        return null;
    }

    protected void setPaneView(View view) {
        paneView = view;
    }

    /** True once the panel's view exists. */
    public boolean isReady() {
        return paneView != null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load() {
        loaded = true;
        onPanelShown();
    }
}
