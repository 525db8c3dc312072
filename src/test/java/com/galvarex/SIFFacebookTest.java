package com.galvarex;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.facebook.widget.FacebookDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import engine.EngineLog;
import facebookserver.GraphServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Facebook bridge as the engine drives it; GraphServer stands in for Facebook's Graph. */
@RunWith(RobolectricTestRunner.class)
public class SIFFacebookTest {
    SIFActivity a;

    @Before
    public void start() throws Exception {
        // GraphServer is installed and given user 4 before the activity starts, so the bridge's
        // first Graph requests reach it.
        GraphServer.install();
        GraphServer.setUser("4", "Ann");
        a = App.start();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    /** The first call to native starting with prefix; the log is then cleared. */
    static String call(String prefix) {
        String call = EngineLog.await(prefix, 3000);
        // Clearing makes the next call wait for a new line instead of matching this one again.
        EngineLog.clear();
        return call;
    }

    /** Signs in as an earlier login left it: the SDK's saved token, then Authenticate(false). */
    SIFFacebook signedIn() {
        // The bundle is what the SDK itself saves after a login, with an expiry one hour (3600000
        // ms) ahead, so Authenticate(false) can open a session from it without any dialog.
        Bundle b = new Bundle();
        TokenCachingStrategy.putToken(b, "tok1");
        TokenCachingStrategy.putExpirationDate(b, new Date(System.currentTimeMillis() + 3600000));
        TokenCachingStrategy.putSource(b, AccessTokenSource.WEB_VIEW);
        TokenCachingStrategy.putPermissions(b, Arrays.asList("public_profile"));
        TokenCachingStrategy.putLastRefreshDate(b, new Date());
        new SharedPreferencesTokenCachingStrategy(a).save(b);
        a.getFacebook().Authenticate(false);
        assertEquals("nativeOnFacebookLogIn(true)", call("nativeOnFacebookLogIn"));
        return a.getFacebook();
    }

    static WebView web(View v) {
        // Depth-first: the children are searched before v itself, and the first WebView found is
        // returned, or null if there is none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = web(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return v instanceof WebView ? (WebView) v : null;
    }

    /** Sends the showing web dialog to url, as Facebook's page does; returns the page it showed. */
    static String redirect(String url) {
        shadowOf(Looper.getMainLooper()).idle();
        WebView w = web(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The dialog's client gets the redirect as if the page had navigated there. The last
        // loaded URL is still the dialog page, which tells tests which dialog was shown.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
        return shadowOf(w).getLastLoadedUrl();
    }

    /** Runs the LoginActivity the app started, its dialog ending at url, and returns its result. */
    int login(String url) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
        // LoginActivity is built from the intent the app started and given a as its calling
        // activity, as a real start for result would be.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, i.intent);
        shadowOf(c.get()).setCallingActivity(a.getComponentName());
        ShadowActivity l = shadowOf(c.setup().get());
        redirect(url);
        // Polls up to 300 times at 10 ms each, about 3 s, running the main looper until
        // LoginActivity finishes.
        for (int n = 0; !c.get().isFinishing() && n < 300; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The result goes to a, whose onActivityResult forwards it to the bridge; the request code
        // is returned for the test to check.
        shadowOf(a).receiveResult(i.intent, l.getResultCode(), l.getResultIntent());
        return i.requestCode;
    }

    @Test
    public void login() throws Exception {
        SIFFacebook fb = signedIn();
        assertTrue(fb.IsAuthenticated());
        assertEquals("tok1", fb.GetAuthenticationToken());
        fb.Logout();
        assertFalse(fb.IsAuthenticated());
        // After Logout, Authenticate(true) goes through LoginActivity rather than the saved token,
        // and the redirect supplies tok2.
        fb.Authenticate(true);
        assertEquals(64206, login("fbconnect://success#access_token=tok2&expires_in=3600"));
        assertEquals("nativeOnFacebookLogIn(true)", call("nativeOnFacebookLogIn"));
        assertEquals("tok2", fb.GetAuthenticationToken());
    }

    @Test
    public void friendsAndUser() {
        SIFFacebook fb = signedIn();
        GraphServer.addFriend("5", "Bo");
        GraphServer.addFriend("6", "Cy");
        fb.GetFriendsList();
        // Ids and names arrive as two lists, in the order the friends were added.
        assertEquals("nativeOnFacebookFriendsListRecieved([5, 6], [Bo, Cy])", call("nativeOnFacebookFriendsListRecieved"));
        fb.GetUserDetail();
        // User detail reports the Graph user id, 4, together with the token, tok1.
        assertEquals("nativeOnFacebookUserDetailRecieved(4, tok1)", call("nativeOnFacebookUserDetailRecieved"));
    }

    @Test
    public void appRequest() {
        SIFFacebook fb = signedIn();
        Bundle p = new Bundle();
        p.putString("message", "Play");
        fb.SendPlayAppRequest(p);
        // The request counts two recipients, from to[0] and to[1] (URL-encoded as to%5B0%5D and
        // to%5B1%5D); a cancel then reports 0.
        assertTrue(redirect("fbconnect://success?request=9&to%5B0%5D=5&to%5B1%5D=6").contains("dialog/apprequests"));
        assertEquals("nativeOnFacebookInviteComplete(2)", call("nativeOnFacebookInviteComplete"));
        fb.SendPlayAppRequest(p);
        redirect("fbconnect://cancel");
        assertEquals("nativeOnFacebookInviteComplete(0)", call("nativeOnFacebookInviteComplete"));
    }

    @Test
    public void postToFeedLogsInThenRetries() throws Exception {
        Bundle p = new Bundle();
        p.putString("name", "Won");
        // With no session, PostToFeed first starts a login. Once that login finishes it opens the
        // feed dialog, and a post_id in the redirect counts as a share.
        a.getFacebook().PostToFeed(p);
        login("fbconnect://success#access_token=tok2&expires_in=3600");
        assertTrue(redirect("fbconnect://success?post_id=4_1").contains("dialog/feed"));
        assertEquals("nativeOnFacebookShareComplete(true)", call("nativeOnFacebookShareComplete"));
    }

    @Test
    public void publishPermissions() throws Exception {
        SIFFacebook fb = signedIn();
        assertFalse(fb.HasPublishPermissions());
        // The grant is made on the server first, so HasPublishPermissions is true once the new
        // login returns.
        GraphServer.grant("publish_stream");
        fb.AddPublishPermissions();
        // The publish request comes back under request code 12321, not the login's 64206.
        assertEquals(12321, login("fbconnect://success#access_token=tok2&expires_in=3600"));
        assertEquals("nativeOnFacebookPermissionsGranted(true)", call("nativeOnFacebookPermissionsGranted"));
        assertTrue(fb.HasPublishPermissions());
    }

    @Test
    public void publishReachesGraph() throws Exception {
        SIFFacebook fb = signedIn();
        Bundle story = new Bundle();
        story.putString("level", "http://x/l");
        fb.PublishScore(1234);
        fb.PublishAchievement("http://x/a");
        fb.PublishStory("me/app:beat", story);
        fb.PublishCustomStory("me/app:win", story);
        List<String> posted = GraphServer.posted();
        // The posts arrive off the test thread, so the test polls for up to about 3 s until four
        // are there, then sorts them because their order is not fixed.
        for (int n = 0; posted.size() < 4 && n < 300; n++, posted = GraphServer.posted()) {
            Thread.sleep(10);
        }
        Collections.sort(posted);
        assertEquals(Arrays.asList("me/achievements achievement=http://x/a", "me/app:beat level=http://x/l",
                "me/app:win level=http://x/l", "me/scores score=1234"), posted);
    }

    @Test
    public void storyNeedsTheFacebookApp() {
        SIFFacebook fb = signedIn();
        // CanShareStory is false here, and posting then starts no activity and reports no share
        // within 100 ms.
        assertFalse(fb.CanShareStory());
        fb.PostStoryToFeed(new SIFFacebookOGStory("app:beat", "http://x/l", "app:level"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(EngineLog.await("nativeOnFacebookShareComplete", 100));
    }

    @Test
    public void permissionResultOnlyForItsRequestCode() {
        SIFFacebook fb = signedIn();
        // Only request code 12321 counts as a permission result, and a cancelled one reports
        // false.
        fb.onActivityResult(1, Activity.RESULT_OK, null);
        assertNull(EngineLog.await("nativeOnFacebookPermissionsGranted", 100));
        fb.onActivityResult(12321, Activity.RESULT_CANCELED, null);
        assertEquals("nativeOnFacebookPermissionsGranted(false)", call("nativeOnFacebookPermissionsGranted"));
    }

    @Test
    public void failedShares() throws Exception {
        Bundle p = new Bundle();
        a.getFacebook().PostToFeed(p);
        // A cancelled login reports the pending share as failed.
        login("fbconnect://cancel");
        assertEquals("nativeOnFacebookShareComplete(false)", call("nativeOnFacebookShareComplete"));
        signedIn().PostToFeed(p);
        // A feed redirect with no post_id also counts as a failed share.
        redirect("fbconnect://success");
        assertEquals("nativeOnFacebookShareComplete(false)", call("nativeOnFacebookShareComplete"));
    }

    @Test
    public void nativeDialogCountsOnlyAPost() throws Exception {
        // The native share dialog's callback is private, so it is read by reflection and called
        // directly.
        Field f = SIFFacebook.class.getDeclaredField("dialogCallback");
        f.setAccessible(true);
        FacebookDialog.Callback dialog = (FacebookDialog.Callback) f.get(a.getFacebook());
        for (String gesture : new String[] {"post", "cancel", null}) {
            Bundle data = new Bundle();
            data.putBoolean(FacebookDialog.RESULT_ARGS_DIALOG_COMPLETE_KEY, true);
            data.putString(FacebookDialog.RESULT_ARGS_DIALOG_COMPLETION_GESTURE_KEY, gesture);
            dialog.onComplete(null, data);
            // Only the post gesture reports true; cancel and a null gesture report false, and so
            // does onError.
            assertEquals("nativeOnFacebookShareComplete(" + "post".equals(gesture) + ")", call("nativeOnFacebookShareComplete"));
        }
        dialog.onError(null, new Exception("no app"), new Bundle());
        assertEquals("nativeOnFacebookShareComplete(false)", call("nativeOnFacebookShareComplete"));
    }
}
