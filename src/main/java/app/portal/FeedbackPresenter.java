package app.portal;

import app.feedback.FeedbackListener;

/**
 * The host's feedback presenter. Reports go to the panel server (PanelFeedback), so it only keeps
 * the listener it is made with.
 */
public final class FeedbackPresenter {
    private final FeedbackListener listener;

    public FeedbackPresenter(FeedbackListener listener) {
        this.listener = listener;
    }
}
