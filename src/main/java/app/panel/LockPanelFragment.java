/*
 * A personal-centre panel that shows only its personal_lock title.
 */
package app.panel;

import com.mine.R;

public final class LockPanelFragment extends TitlePanel {
    public LockPanelFragment() {
        super(R.string.personal_lock);
    }
}
