/*
 * Stand-in for the Amazon Mobile Analytics SDK (module not served): the session client. The
 * first resume starts the session, later ones resume it; each step is recorded as an event
 * (_session.start, _session.resume, _session.pause) on the manager's event client.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class SessionClient {
    private final EventClient eventClient;
    private boolean started;

    SessionClient(EventClient eventClient) {
        this.eventClient = eventClient;
    }

    public synchronized void resumeSession() {
        eventClient.recordEvent(eventClient.createEvent(started ? "_session.resume" : "_session.start"));
        started = true;
    }

    public synchronized void pauseSession() {
        eventClient.recordEvent(eventClient.createEvent("_session.pause"));
    }
}
