/*
 * A title-only panel whose view, when clicked, opens the feedback dialog.
 */
package app.panel;

import android.os.Bundle;
import android.view.View;

import app.feedback.FeedbackDialogFragment;

import com.mine.R;

/** The feedback panel: its title opens the feedback dialog. */
public final class FeedbackPanelFragment extends TitlePanel {
    public FeedbackPanelFragment() {
        super(R.string.personal_feedback);
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        // Each click builds a new dialog and shows it in this fragment's child manager under the
        // tag "feedback".
        view.setOnClickListener(v -> FeedbackDialogFragment.INSTANCE.create("vod", "")
                .show(getChildFragmentManager(), "feedback"));
    }
}
