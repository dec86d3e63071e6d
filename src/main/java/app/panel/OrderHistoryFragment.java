/*
 * A personal-centre panel that shows only its order-history title string.
 */
package app.panel;

import com.mine.R;

public final class OrderHistoryFragment extends TitlePanel {
    public OrderHistoryFragment() {
        super(R.string.personal_order_history);
    }
}
