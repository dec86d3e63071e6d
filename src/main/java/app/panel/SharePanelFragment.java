/*
 * A personal-centre panel that shows only its share-app title string.
 */
package app.panel;

import com.mine.R;

public final class SharePanelFragment extends TitlePanel {
    public SharePanelFragment() {
        super(R.string.personal_share_app);
    }
}
