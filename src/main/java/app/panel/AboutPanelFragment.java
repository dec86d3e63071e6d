/*
 * A personal-centre panel that shows only its about_me title.
 */
package app.panel;

import com.mine.R;

public final class AboutPanelFragment extends TitlePanel {
    public AboutPanelFragment() {
        super(R.string.about_me);
    }
}
