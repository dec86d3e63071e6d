package modules;

import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/** Service of the main module: its event-bus index. */
public interface MainModule {
    SubscriberInfoIndex getEventIndex();
}
