/*
 * Stand-in for the Amazon Mobile Analytics SDK (module not served): one manager per app id,
 * holding that app's session client and event client.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.util.HashMap;
import java.util.Map;

public class MobileAnalyticsManager {
    private static final Map<String, MobileAnalyticsManager> instances =
            new HashMap<String, MobileAnalyticsManager>();

    private final EventClient eventClient = new EventClient();
    private final SessionClient sessionClient = new SessionClient(eventClient);

    private MobileAnalyticsManager() {}

    /**
     * Region, credentials provider and options are ignored here and nothing is contacted, while
     * the SDK uses them to set up delivery to the service.
     */
    public static MobileAnalyticsManager getOrCreateInstance(Context context, String appId, Regions region,
            AWSCredentialsProvider credentialsProvider, AnalyticsConfig options) throws InitializationException {
        if (context == null || appId == null || appId.isEmpty()) {
            throw new InitializationException("A context and an app id are required");
        }
        synchronized (instances) {
            MobileAnalyticsManager manager = instances.get(appId);
            if (manager == null) {
                manager = new MobileAnalyticsManager();
                instances.put(appId, manager);
            }
            return manager;
        }
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }

    public EventClient getEventClient() {
        return eventClient;
    }
}
