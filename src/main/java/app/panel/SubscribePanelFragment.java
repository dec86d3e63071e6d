/*
 * A personal-centre panel that shows only its my-subscribe title string.
 */
package app.panel;

import com.mine.R;

public final class SubscribePanelFragment extends TitlePanel {
    public SubscribePanelFragment() {
        super(R.string.personal_my_subscribe);
    }
}
