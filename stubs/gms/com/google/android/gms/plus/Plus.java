/* Stand-in for Google Play services' Plus: the Google+ API, its login scope, account and people. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    private Plus() {}

    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final People PeopleApi = new People();

    public static final class AccountApi {
        private AccountApi() {}

        public static String getAccountName(GoogleApiClient client) {
            return client.account();
        }
    }
}
