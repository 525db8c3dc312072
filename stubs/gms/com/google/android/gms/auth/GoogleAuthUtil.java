/*
 * Stand-in for Google Play services' GoogleAuthUtil and Google's token server: the token is made
 * from the account and the scope; without a network the request fails with an IOException.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {}

    public static String getToken(Context context, String accountName, String scope, Bundle extras)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new IOException("NetworkError");
        }
        // No call to Google: the token is the account and scope joined, not an OAuth token, and
        // extras are ignored.
        return accountName + "|" + scope;
    }
}
