/* Stand-in for Google Play services' GamesStatusCodes: the codes the games server answers with. */
package com.google.android.gms.games;

public final class GamesStatusCodes {
    private GamesStatusCodes() {}

    public static final int STATUS_OK = 0;
    public static final int STATUS_INTERNAL_ERROR = 1;
    public static final int STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE = 4002;
    public static final int STATUS_SNAPSHOT_CONFLICT = 4004;
}
