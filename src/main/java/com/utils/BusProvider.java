/*
 * Builds one shared EventBus on first request that stays quiet when an event has no subscriber.
 */
package com.utils;

import de.greenrobot.event.EventBus;

public final class BusProvider {
    public static EventBus mEventBuss;

    public static EventBus getInstance() {
        if (mEventBuss == null) {
            mEventBuss = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
        }
        return mEventBuss;
    }
}
