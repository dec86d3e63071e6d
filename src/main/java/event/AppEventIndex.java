package event;

import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * Event-bus index of the app classes. No index is generated at build time, so it knows no
 * subscriber and EventBus finds them by reflection.
 */
public final class AppEventIndex implements SubscriberInfoIndex {
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        return null;
    }
}
