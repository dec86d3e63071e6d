package util;

import android.view.View;

import io.reactivex.Observable;

import java.util.List;

import portal.PortalHelper;

/** Text and list checks (null counts as empty), and the loading view of a request. */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /** Answers on the main thread; the loading view (may be null) shows until the request ends. */
    public static <T> Observable<T> bindLoading(Observable<T> request, final View loading) {
        Observable<T> answers = request.observeOn(PortalHelper.mainThread());
        if (loading == null) return answers;
        return answers.doOnSubscribe(d -> loading.setVisibility(View.VISIBLE))
                .doFinally(() -> loading.setVisibility(View.GONE));
    }
}
