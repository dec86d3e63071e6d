package lifecycle;

/** The screen events a request can be bound to. */
public enum LifecycleEvent {
    DESTROY
}
