package modules;

import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/** Service of the extra module: its event-bus index. */
public interface ExtraModule {
    SubscriberInfoIndex getEventIndex();
}
