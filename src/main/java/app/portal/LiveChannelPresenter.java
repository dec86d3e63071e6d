/*
 * Requests live channel data for one channel type from the portal and reports the outcome to a
 * LiveChannelView. loadChannels splits a stored "version;expiry" string, calls PortalHelper's
 * getLiveData on the io scheduler and binds a loading view when asked. Return code "304" goes
 * straight to the view; a result with channels has its version, with ";expiry" appended when
 * present, saved in shared preferences under the channel type before reaching the view; the other
 * cases, and any stream error, become error codes for onLiveDataError.
 */
package app.portal;

import android.text.TextUtils;

import com.request.result.GetLiveDataResult;
import com.request.result.GetLiveDataResultData;
import com.tordemex.adamantium.ui.PanelAdultNative;

import core.AppContext;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

import observer.BaseObserver;

import portal.PortalHelper;

import prefs.SharedPreferenceManager;

import util.ErrorCodeUtils;
import util.StringUtils;

import view.LiveChannelView;

public final class LiveChannelPresenter extends BasePresenter {
    private final String tag = LiveChannelPresenter.class.getSimpleName();

    public LiveChannelPresenter(LiveChannelView view) {
        super(view);
    }

    // Default-argument bridge: showLoading defaults to true when bit 4 of the mask is set.
    public static void loadChannels$default(LiveChannelPresenter presenter, int channelType, String dataVersion, boolean showLoading, int mask, Object marker) {
        // Any other bits of the mask and the marker are ignored; mask 4 forces showLoading to true
        // whatever was passed.
        presenter.loadChannels(channelType, dataVersion, (mask & 4) != 0 ? true : showLoading);
    }

    public final void loadChannels(final int channelType, String dataVersion, boolean showLoading) {
        // A stored data version may carry an expiry part after ';'.
        String expireTime = "";
        // Only when at least two parts come back is the second passed on as expireTime and the
        // first kept as the version; otherwise expireTime stays empty and dataVersion goes out
        // unchanged.
        if (!kotlin.text.StringsKt.split(dataVersion, new String[]{";"}, false, 0).isEmpty() && kotlin.text.StringsKt.split(dataVersion, new String[]{";"}, false, 0).size() > 1) {
            // Example: "42;99" sends version "42" and expireTime "99"; for "a;b;c" the third part
            // is dropped.
            expireTime = kotlin.text.StringsKt.split(dataVersion, new String[]{";"}, false, 0).get(1);
            dataVersion = kotlin.text.StringsKt.split(dataVersion, new String[]{";"}, false, 0).get(0);
        }

        Observable shareObservable = PortalHelper.Companion.get()
                .getLiveData(channelType, dataVersion, expireTime).subscribeOn(Schedulers.io());

        // With showLoading false no loading view is bound.
        StringUtils.bindLoading(shareObservable, showLoading ? getView().getLoadingView() : null).subscribe(new BaseObserver() {
            public void handleResult(GetLiveDataResult t) {
                // PanelAdultNative.response sees each result before the presenter's own handling.
                PanelAdultNative.response(t, channelType);
                super.onNext(t);
                if (Objects.equals(t.getReturnCode(), "304")) {
                    // A "304" result reaches the view without any version being saved.
                    LiveChannelPresenter.this.getView().onLiveDataLoaded(t, channelType);
                } else {
                    if (t.getData() != null && !StringUtils.isEmpty(t.getData().getChannelList())) {
                        if (!TextUtils.isEmpty(t.getData().getDataVersion())) {
                            String version = t.getData().getDataVersion();
                            GetLiveDataResultData data = t.getData();
                            // Example: version "42" with expiry "99" is stored as "42;99", the
                            // form loadChannels splits on the next request.
                            if (StringUtils.isNotEmpty(data != null ? data.getExpireTimeStr() : null)) {
                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append(version);
                                stringBuilder.append(';');
                                stringBuilder.append(t.getData() != null ? t.getData().getExpireTimeStr() : null);
                                version = stringBuilder.toString();
                            }
                            // The key is the channel type as text, so type 3 is stored under "3".
                            SharedPreferenceManager.INSTANCE.set(AppContext.Companion.getContext(), String.valueOf(channelType), version);
                        }
                        LiveChannelPresenter.this.getView().onLiveDataLoaded(t, channelType);
                        return;
                    }
                    if (Objects.equals(t.getReturnCode(), "0") && (t.getData() == null || StringUtils.isEmpty(t.getData().getChannelList()))) {
                        // A success code with no channels is reported as "portal100023" instead of
                        // "0".
                        LiveChannelPresenter.this.getView().onLiveDataError("portal100023", channelType);
                        return;
                    }
                    String returnCode = t.getReturnCode();
                    // A result with a null return code produces no view callback at all.
                    if (returnCode != null) {
                        LiveChannelPresenter.this.getView().onLiveDataError(returnCode, channelType);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                // Stream failures are reduced to a code by ErrorCodeUtils with these fixed
                // arguments before reaching the view.
                LiveChannelPresenter.this.getView().onLiveDataError(ErrorCodeUtils.getErrorCode(error, "eb2", "500", "500"), channelType);
            }

            @Override
            public void onNext(Object item) {
                // Each emission is handled as a GetLiveDataResult; handleResult also forwards it
                // to the base observer's onNext.
                handleResult((GetLiveDataResult) item);
            }
        });
    }
}
