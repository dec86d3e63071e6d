/*
 * Cuts a stream off when its screen's lifecycle stream emits the chosen event.
 */
package observable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import lifecycle.LifecycleEvent;

/** Lets a stream through until its screen reaches the given event. */
public final class StateObservable<T> implements ObservableTransformer<T, T> {
    private final Observable<LifecycleEvent> events;
    private final LifecycleEvent until;

    public StateObservable(Observable<LifecycleEvent> events, LifecycleEvent until) {
        this.events = events;
        this.until = until;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        // takeUntil completes downstream and disposes upstream on the first matching event. Other
        // events are filtered out, and if until never comes, the stream runs to its own end.
        return upstream.takeUntil(events.filter(event -> event == until));
    }
}
