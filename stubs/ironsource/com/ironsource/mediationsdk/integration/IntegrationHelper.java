/* Stand-in for IronSource's IntegrationHelper: the stand-in network has no adapters to check. */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", activity.getPackageName() + ": no adapters to validate");
    }
}
