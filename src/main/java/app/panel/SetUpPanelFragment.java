/*
 * A personal-centre panel that shows only its personal_set_up title.
 */
package app.panel;

import com.mine.R;

public final class SetUpPanelFragment extends TitlePanel {
    public SetUpPanelFragment() {
        super(R.string.personal_set_up);
    }
}
