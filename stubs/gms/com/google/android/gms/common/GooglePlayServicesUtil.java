/* Stand-in for Google Play services' GooglePlayServicesUtil: Play services are installed. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {}

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here, whatever the device; the real check looks at the installed Play
        // services.
        return ConnectionResult.SUCCESS;
    }

    /** There is never an error to show, so no dialog. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        return null;
    }
}
