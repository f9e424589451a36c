/*
 * Posts an empty event on the default EventBus, so only its type signals subscribers.
 */
package invoice.alsfox.invoicefromphone.event;

import org.greenrobot.eventbus.EventBus;

public class ChangeFragmentEvent {
    public static void post() {
        ChangeFragmentEvent event = new ChangeFragmentEvent();
        EventBus.getDefault().post(event);
    }
}
