package view;

import android.view.View;

import com.request.result.GetLiveDataResult;

/** What shows a live column: its loading view, the portal's answer, or the error code. */
public interface LiveChannelView {
    /** Shown while the column loads; null for none. */
    View getLoadingView();

    void onLiveDataLoaded(GetLiveDataResult result, int channelType);

    void onLiveDataError(String code, int channelType);
}
