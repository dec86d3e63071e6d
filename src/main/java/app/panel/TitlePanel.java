package app.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mine.R;

/** A panel in its plainest form: its title, focusable so the remote can enter it. */
abstract class TitlePanel extends PersonalPanel {
    private final int title;

    TitlePanel(int title) {
        this.title = title;
    }

    /** The title's string id names the panel. */
    @Override
    public int getPanelId() {
        return title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.fragment_title_panel, container, false);
        ((TextView) view).setText(title);
        setPaneView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setPaneView(null);
    }
}
