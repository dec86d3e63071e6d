package modules;

import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/** Service of the common module: its event-bus index. */
public interface CommonModule {
    SubscriberInfoIndex getEventIndex();
}
