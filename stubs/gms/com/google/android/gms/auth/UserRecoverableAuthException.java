/* Stand-in for Google Play services' UserRecoverableAuthException: the user must act first. */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /** The screen where the user acts. */
    public Intent getIntent() {
        return intent;
    }
}
