/*
 * Stand-in for Google Play services' GoogleApiClient and Google's sign-in: connect() signs in the
 * device's Google account (AccountManager, type "com.google"). With none on the device it fails,
 * and the resolution is the account chooser. Callbacks are posted to the main looper.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** Keeps the context, listeners and the names of the APIs and scopes asked for. */
    public static class Builder {
        private final Context context;
        private final Set<String> asked = new HashSet<String>();
        private final List<ConnectionCallbacks> connected = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failed = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            asked.add(api.toString());
            return this;
        }

        public Builder addScope(Scope scope) {
            asked.add(scope.toString());
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            connected.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failed.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private static final String ACCOUNT_TYPE = "com.google";

    private final Context context;
    private final List<ConnectionCallbacks> connected;
    private final List<OnConnectionFailedListener> failed;
    private final Set<String> asked;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private volatile String account;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        connected = builder.connected;
        failed = builder.failed;
        asked = builder.asked;
    }

    public void connect() {
        if (connecting || account != null) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                // Signing in only takes the first "com.google" account the AccountManager lists,
                // with no call to Play services or a Google server, so it succeeds whenever such
                // an account exists.
                Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
                if (accounts.length == 0) {
                    // Real failures carry a PendingIntent from Play services; here the resolution
                    // is the plain account chooser Intent.
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                            AccountManager.newChooseAccountIntent(null, null, new String[] {ACCOUNT_TYPE},
                                    null, null, null, null));
                    for (OnConnectionFailedListener listener : failed) {
                        listener.onConnectionFailed(result);
                    }
                    return;
                }
                account = accounts[0].name;
                for (ConnectionCallbacks listener : connected) {
                    listener.onConnected(null);
                }
            }
        });
    }

    /** Signs out; a connect still under way is dropped. */
    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        connecting = false;
        account = null;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    /**
     * For the stand-in's services: the signed-in account; as Play services, only when connected
     * and when the client was built with each API and scope that a call needs.
     */
    public String account(Object... needed) {
        for (Object api : needed) {
            if (!asked.contains(api.toString())) {
                throw new IllegalStateException("GoogleApiClient is not configured to use " + api);
            }
        }
        String name = account;
        if (name == null) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return name;
    }

    /** For the stand-in's services. */
    public Context getContext() {
        return context;
    }
}
