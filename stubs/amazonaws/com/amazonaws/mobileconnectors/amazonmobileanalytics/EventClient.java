/*
 * Stand-in for the Amazon Mobile Analytics SDK (module not served): the event client. Recorded
 * events wait in a queue; submitEvents delivers the queue (appends each event to the delivered
 * list and logs it with its type, attributes and metrics) and empties it.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventClient {
    private final List<AnalyticsEvent> queue = new ArrayList<AnalyticsEvent>();
    private final List<AnalyticsEvent> delivered = new ArrayList<AnalyticsEvent>();

    EventClient() {}

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        queue.add(event);
    }

    /**
     * Only logs the events and keeps them in memory, whereas the SDK's submitEvents sends the
     * queued events to the Mobile Analytics service.
     */
    public synchronized void submitEvents() {
        for (AnalyticsEvent event : queue) {
            delivered.add(event);
            Log.i("MobileAnalytics", "delivered " + event.getEventType() + " attributes "
                    + event.getAllAttributes() + " metrics " + event.getAllMetrics());
        }
        queue.clear();
    }

    /** The events delivered so far, oldest first. */
    public synchronized List<AnalyticsEvent> getDeliveredEvents() {
        return new ArrayList<AnalyticsEvent>(delivered);
    }
}
