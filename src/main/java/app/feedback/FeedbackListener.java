package app.feedback;

import com.request.result.UserFeedBackResult;

/** Told the outcome of a feedback request to the host's portal. */
public interface FeedbackListener {
    void onError(String errCode);

    void onFeedbackSubmitted(UserFeedBackResult bean);
}
