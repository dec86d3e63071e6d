/*
 * A personal-centre panel that shows only its member-centre title string.
 */
package app.panel;

import com.mine.R;

public final class MemberCenterFragment extends TitlePanel {
    public MemberCenterFragment() {
        super(R.string.personal_member_center);
    }
}
