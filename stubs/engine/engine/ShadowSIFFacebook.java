/* Engine stand-in for SIFFacebook's native methods: records each call in EngineLog. */
package engine;

import com.galvarex.SIFFacebook;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SIFFacebook.class)
public class ShadowSIFFacebook {
    @Implementation
    protected void nativeOnFacebookLogIn(boolean success) {
        EngineLog.record("nativeOnFacebookLogIn", success);
    }

    @Implementation
    protected void nativeOnFacebookFriendsListRecieved(String[] friend_ids, String[] friend_names) {
        EngineLog.record("nativeOnFacebookFriendsListRecieved", friend_ids, friend_names);
    }

    @Implementation
    protected void nativeOnFacebookInviteComplete(int num_sent) {
        EngineLog.record("nativeOnFacebookInviteComplete", num_sent);
    }

    @Implementation
    protected void nativeOnFacebookShareComplete(boolean success) {
        EngineLog.record("nativeOnFacebookShareComplete", success);
    }

    @Implementation
    protected void nativeOnFacebookPermissionsGranted(boolean success) {
        EngineLog.record("nativeOnFacebookPermissionsGranted", success);
    }

    @Implementation
    protected void nativeOnFacebookUserDetailRecieved(String user_id, String name) {
        EngineLog.record("nativeOnFacebookUserDetailRecieved", user_id, name);
    }
}
