package observer;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** Observer of a portal request: subclasses take the results; a failure is logged. */
public abstract class BaseObserver implements Observer<Object> {
    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onNext(Object value) {
    }

    @Override
    public void onError(Throwable error) {
        Log.w("BaseObserver", "Portal request failed", error);
    }

    @Override
    public void onComplete() {
    }
}
