package base;

import androidx.fragment.app.Fragment;

import io.reactivex.subjects.BehaviorSubject;

import lifecycle.LifecycleEvent;
import observable.StateObservable;

/** A Fragment whose requests can be ended when it reaches a lifecycle event. */
public abstract class BaseFragment extends Fragment {
    private final BehaviorSubject<LifecycleEvent> events = BehaviorSubject.create();

    public <T> StateObservable<T> bindUntilEvent(LifecycleEvent event) {
        return new StateObservable<T>(events, event);
    }

    @Override
    public void onDestroy() {
        events.onNext(LifecycleEvent.DESTROY);
        super.onDestroy();
    }
}
