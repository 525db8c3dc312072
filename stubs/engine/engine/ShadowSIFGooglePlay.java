/* Engine stand-in for SIFGooglePlay's native methods: records each call in EngineLog. */
package engine;

import com.galvarex.SIFGooglePlay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SIFGooglePlay.class)
public class ShadowSIFGooglePlay {
    @Implementation
    protected void OnLogin(long object, boolean logged_in) {
        EngineLog.record("OnLogin", object, logged_in);
    }

    @Implementation
    protected void OnToken(long object, String token) {
        EngineLog.record("OnToken", object, token);
    }

    @Implementation
    protected void OnStateLoaded(long object, int status, int key, byte[] data) {
        EngineLog.record("OnStateLoaded", object, status, key, data);
    }

    @Implementation
    protected void OnStateConflicted(long object, int key, String id, byte[] local, byte[] server) {
        EngineLog.record("OnStateConflicted", object, key, id, local, server);
    }

    @Implementation
    protected void OnFriendsListReceived(long object, String[] ids, String[] names, String[] image_urls) {
        EngineLog.record("OnFriendsListReceived", object, ids, names, image_urls);
    }
}
