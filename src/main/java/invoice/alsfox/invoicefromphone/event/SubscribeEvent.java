/*
 * Posts the subscription flag on the default EventBus, where subscribers read it from the public
 * isSubscribed field.
 */
package invoice.alsfox.invoicefromphone.event;

import org.greenrobot.eventbus.EventBus;

public class SubscribeEvent {
    public boolean isSubscribed;

    public static void post(boolean isSubscribed) {
        SubscribeEvent event = new SubscribeEvent();
        event.isSubscribed = isSubscribed;
        EventBus.getDefault().post(event);
    }
}
