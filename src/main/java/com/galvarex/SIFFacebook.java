/*
 * Connects native code to the Facebook Android SDK's session API for login, friend and profile
 * lookup, app requests, feed and Open Graph sharing, publish permissions and Graph API posts. The
 * hosting activity must construct it, which runs onCreate, and then forward its lifecycle and
 * onActivityResult calls, because login, permission and share dialog results only arrive through
 * the UiLifecycleHelper. Most UI and request work is posted to a main-looper handler. Results go
 * back through the native methods, always wrapped in a runnable handed to MabActivity's
 * runOnRenderThread. All calls share the SDK's static active session.
 */
package com.galvarex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.List;

public class SIFFacebook {
    private Activity activity = null;
    private UiLifecycleHelper uiHelper = null;
    /**
     * Given to the UiLifecycleHelper and to openForRead, so every state change of the session ends
     * here. It is the only place that reports a login to native code.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    /**
     * Used only by Authenticate. It either opens a created session for reading or forwards an
     * already open one to statusCallback.
     */
    private Session.StatusCallback authenticatedSessionStatusCallback = new AuthenticatedSessionStatusCallback();
    /**
     * Receives results of native share dialogs once onActivityResult passes them through uiHelper.
     */
    private FacebookDialog.Callback dialogCallback = new DialogCallback();
    /**
     * Created in the constructor after onCreate, so methods that post to it cannot be used before
     * construction finishes.
     */
    private Handler handler;
    // Handle to the native counterpart, managed from native code
    private long thiz;
    /**
     * Request code for the publish permission request. onActivityResult compares against it to
     * tell that result apart from login and dialog results.
     */
    private static final int PERMISSION_REQUEST_CODE = 12321;
    /**
     * The single permission AddPublishPermissions asks for. onActivityResult and
     * HasPublishPermissions test for the same literal string.
     */
    private static final String PERMISSIONS = "publish_stream";

    // Native callbacks
    public native void nativeOnFacebookLogIn(boolean success);
    /**
     * Parallel arrays: index i of both holds the id and name of the same friend. Both are empty
     * when the request returned no list.
     */
    public native void nativeOnFacebookFriendsListRecieved(String[] friend_ids, String[] friend_names);
    /**
     * Number of recipients counted in SendPlayAppRequest, 0 on cancel or error.
     */
    public native void nativeOnFacebookInviteComplete(int num_sent);
    /**
     * True only when a web feed dialog returned a post id or a native share dialog completed with
     * the post gesture.
     */
    public native void nativeOnFacebookShareComplete(boolean success);
    public native void nativeOnFacebookPermissionsGranted(boolean success);
    public native void nativeOnFacebookUserDetailRecieved(String user_id, String name);

    /**
     * onCreate runs first so uiHelper exists before any lifecycle call, and the handler is bound
     * to the main looper so posted work can touch views and dialogs.
     */
    public SIFFacebook(Activity a, Bundle savedInstanceState) {
        onCreate(a,savedInstanceState);
        Settings.setPlatformCompatibilityEnabled(true);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * May run again when the activity is recreated. The activity field is updated each time, but
     * the helper is built only once and keeps the activity it was first given.
     */
    public void onCreate(Activity a, Bundle savedInstanceState) {
        activity = a;

        if (uiHelper == null) {
            uiHelper = new UiLifecycleHelper(a, statusCallback);
        }

        uiHelper.onCreate(savedInstanceState);
    }

    /**
     * Each lifecycle forward does nothing until onCreate has built the helper.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (uiHelper != null)
            uiHelper.onSaveInstanceState(outState);
    }
    public void onResume() {
        if (uiHelper != null)
            uiHelper.onResume();
    }
    public void onPause() {
        if (uiHelper != null)
            uiHelper.onPause();
    }
    public void onStop() {
        if (uiHelper != null)
            uiHelper.onStop();
    }
    public void onDestroy() {
        if (uiHelper != null)
            uiHelper.onDestroy();
    }

    /**
     * uiHelper gets every result first, with dialogCallback, so session login and share dialog
     * results are resolved. The permission outcome is reported only for PERMISSION_REQUEST_CODE
     * and only while the session is open. Otherwise no native callback follows.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        MabLog.msg("SIFAndroidFacebook::onActivityResult(), requestCode: "+requestCode+", resultCode: "+responseCode);
        Session session = Session.getActiveSession();
        MabLog.msg("Session: "+session);
        if (uiHelper != null) {
            uiHelper.onActivityResult(requestCode, responseCode, data, dialogCallback);
            if(requestCode == PERMISSION_REQUEST_CODE)
            {
                MabLog.msg("Permissions Request Callback");
                if (session.isOpened()) {
                    // Check for publish permissions
                    final boolean success = session.getPermissions().contains("publish_stream");
                    MabActivity.getInstance().runOnRenderThread(new Runnable() {
                        @Override
                        public void run() { nativeOnFacebookPermissionsGranted(success); }
                    });
                }
            }
        }
    }

    /**
     * With show_ui false, openActiveSession opens only a cached session and shows no login screen.
     * The outcome is reported through authenticatedSessionStatusCallback, not returned here.
     */
    public void Authenticate(final boolean show_ui) {
        MabLog.msg("SIFAndroidFacebook Authenticating facebook now, show_ui: "+show_ui);
        handler.post(new Runnable() {
            @Override
            public void run() {
                MabLog.msg("SIFAndroidFacebook open active session if cached");
                Session.openActiveSession(activity, show_ui, authenticatedSessionStatusCallback);
            }
        });
    }
    /**
     * Reads the active session directly on the caller's thread, without going through the handler.
     */
    public boolean IsAuthenticated() {
        Session session = Session.getActiveSession();
        MabLog.msg("SIFAndroidFacebook IsAuthenticated: "+session.isOpened());
        return session.isOpened();
    }

    public void Logout() {
        Session session = Session.getActiveSession();
        MabLog.msg("SIFAndroidFacebook Logout");
        session.closeAndClearTokenInformation();
    }

    /**
     * The request is built on the main thread and runs asynchronously. Its callback turns the
     * returned users into two arrays for nativeOnFacebookFriendsListRecieved.
     */
    public void GetFriendsList() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Session session = Session.getActiveSession();
                Request request = Request.newMyFriendsRequest(session,
                    new Request.GraphUserListCallback() {
                        @Override
                        public void onCompleted(List<GraphUser> users, Response response) {
                            // A null list, as on a failed request, leaves size 0. Native code then
                            // still gets a callback, with two empty arrays. For three friends both
                            // arrays have length 3.
                            int users_size = 0;
                            int index=0;
                            if(users != null) {
                                users_size = users.size();
                            }
                            String[] friend_ids = new String[users_size];
                            String[] friend_names = new String[users_size];

                            if(users != null) {
                                for(GraphUser user : users) {
                                    friend_ids[index] = user.getId();
                                    friend_names[index] = user.getName();
                                    index++;
                                }
                            }
                            // The runnable copies the array references into its own fields through
                            // init, which returns this so the runnable can be built and passed in
                            // one expression.
                            MabActivity.getInstance().runOnRenderThread(new Runnable() {
                                private String[] friend_ids;
                                private String[] friend_names;
                                @Override
                                public void run() { nativeOnFacebookFriendsListRecieved(friend_ids, friend_names); }
                                public Runnable init(final String[] ids, final String[] names) { friend_ids = ids; friend_names = names; return this; }
                            }.init(friend_ids, friend_names));
                        }
                });
                request.executeAsync();
            }
        });
    }

    /**
     * Fetches the current user's profile. Native code is called only when a user object comes
     * back, so a failed request produces no callback, only a log entry.
     */
    public void GetUserDetail() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Session session = Session.getActiveSession();
                Request request = Request.newMeRequest(session,
                    new Request.GraphUserCallback() {
                            @Override
                            public void onCompleted(GraphUser user, Response response) {
                                Session session = Session.getActiveSession();
                                try {
                                    MabLog.msg("SIFAndroidFacebook User Details Recieved "+user);
                                    if(user != null) {
                                        final String userId = user.getId();
                                        // The token is read from the active session when the
                                        // response arrives, not when the request was made.
                                        final String sessionToken = session.getAccessToken();
                                        MabActivity.getInstance().runOnRenderThread(new Runnable() {
                                            @Override
                                            public void run() { nativeOnFacebookUserDetailRecieved(userId, sessionToken); }
                                        });
                                    }

                                } catch(Exception e) {
                                    MabLog.msg("SIFAndroidFacebook Fail to get user details");
                                    e.printStackTrace();
                                }
                            }
                    });
                request.executeAsync();
            }
        });
    }

    /**
     * The parameter is cast to Bundle on the caller's thread, before posting. The bundle is passed
     * unchanged to the request dialog builder.
     */
    public void SendPlayAppRequest(Object params) {
        final Bundle bundle = (Bundle)params;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Session session = Session.getActiveSession();
                WebDialog requestDialog = (
                   new WebDialog.RequestsDialogBuilder(activity,
                           session,
                           bundle).setOnCompleteListener(new WebDialog.OnCompleteListener() {

                               @Override
                               public void onComplete(Bundle values,
                                                      FacebookException error) {
                                   MabLog.msg("SIFAndroidFacebook Completed sending play app request");
                                   // The count is the number of recipients, handed back as
                                   // "to[0]", "to[1]", ..., for example 3 for three recipient ids.
                                   // Cancel, error or no recipients all report 0.
                                   int sent_to = 0;    
                                   if (values != null) {
                                       // Counting stops at the first missing index. Keys to[0],
                                       // to[1] and to[2] give 3, while a lone to[1] gives 0.
                                       while (values.containsKey("to[" + sent_to + "]")) {
                                           sent_to++;
					                   }
                                   }
                                   final int requests_sent = sent_to;
                                   MabActivity.getInstance().runOnRenderThread(new Runnable() {
                                       @Override
                                       public void run() { nativeOnFacebookInviteComplete(requests_sent); }
                                   });
                               }
                       })).build();
                // The dialog window is made fullscreen before show.
                Window dialogWindow = requestDialog.getWindow();
                dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
                requestDialog.show();
            }
        });
    }

    /**
     * Prefers the native share dialog, whose result later comes through onActivityResult and
     * dialogCallback. Without it, the web feed dialog is used if a session is open. Otherwise a
     * session is opened with login UI, and PostFeedSessionCallback calls this method again.
     */
    public void PostToFeed(Object params) {
        final Bundle bundle = (Bundle)params;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (FacebookDialog.canPresentShareDialog(activity.getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) 
                {
                    FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
                         .setName(bundle.getString("name"))
                         .setCaption(bundle.getString("caption"))
                         .setDescription(bundle.getString("description"))
                         .setLink(bundle.getString("link"))
                         .setPicture(bundle.getString("picture")).build();
                    // Tracking the pending call lets uiHelper match the later activity result to
                    // this dialog and route it to dialogCallback.
                    uiHelper.trackPendingDialogCall(shareDialog.present());
                } else {
                    Session session = Session.getActiveSession();
                    if (session.isOpened()){
                        // Show the web feed dialog
                        WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(activity,
                            Session.getActiveSession(),
                            bundle).setOnCompleteListener(new WebDialog.OnCompleteListener() {
                                @Override
                                public void onComplete(Bundle values,
                                                       FacebookException error) {
                                    MabLog.msg("SIFAndroidFacebook Completed post to feed request");
                                    // Only a returned post_id counts as posted. Cancel and error
                                    // leave values null or without that key, giving false.
                                    boolean completed = false;
                                    if (values != null) {
                                        completed = values.containsKey("post_id");
                                    }
                                    final boolean posted = completed;
                                    MabActivity.getInstance().runOnRenderThread(new Runnable() {
                                        @Override
                                        public void run() { nativeOnFacebookShareComplete(posted); }
                                    });
                                }
                            })).build();
                        Window dialogWindow = feedDialog.getWindow();
                        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                              WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        feedDialog.show();
                    } else {
                        // The bundle is kept in the callback, so the same feed parameters are used
                        // once login succeeds.
                        Session.openActiveSession(activity, true, new PostFeedSessionCallback(bundle));
                    }
                }
            }
        });
    }

    /**
     * True when the installed Facebook app can show the Open Graph action dialog. Evaluated on the
     * caller's thread.
     */
    public boolean CanShareStory() {
        return FacebookDialog.canPresentOpenGraphActionDialog(activity.getApplicationContext(), FacebookDialog.OpenGraphActionDialogFeature.OG_ACTION_DIALOG);
    }

    /**
     * When the dialog is not supported, nothing is posted and no native callback follows. The
     * story is built and presented on the main thread, and its result reaches dialogCallback.
     */
    public void PostStoryToFeed(Object og_story) {
        if (CanShareStory()) {
            final SIFFacebookOGStory story = (SIFFacebookOGStory)og_story;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FacebookDialog shareDialog = story.build();
                    uiHelper.trackPendingDialogCall(shareDialog.present());
                }
            });
        }
    }

    /*****************************************************
     * APIs for publishing to Facebook                   *
     *****************************************************/
    public String GetAuthenticationToken() {
        // Reads the token from the active session on the caller's thread.
        MabLog.msg("SIFAndroidFacebook::GetAuthenticationToken()");
        Session session = Session.getActiveSession();
        return session.getAccessToken();
    }

    /**
     * The request uses FRIENDS audience and PERMISSION_REQUEST_CODE, so its result is handled by
     * onActivityResult. With no active session it does nothing and sends no callback.
     */
    public void AddPublishPermissions()
    {
        MabLog.msg("SIFAndroidFacebook::AddPublishPermissions()");
        Session session = Session.getActiveSession();
        if(session != null)
        {
            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, PERMISSIONS)
                .setDefaultAudience(SessionDefaultAudience.FRIENDS)
                .setRequestCode(PERMISSION_REQUEST_CODE);
            session.requestNewPublishPermissions(newPermissionsRequest);
        }
    }

    /**
     * Returns false when there is no active session. Otherwise it checks the session's granted
     * permission list.
     */
    public boolean HasPublishPermissions()
    {
        MabLog.msg("SIFAndroidFacebook::HasPublishPermissions()");
        Session session = Session.getActiveSession();
        if(session == null)
            return false;
        return session.getPermissions().contains("publish_stream");
    }

    /**
     * The score is posted as a decimal string, for example 1500 becomes "1500", to me/scores. The
     * outcome is only logged, never reported to native code.
     */
    public void PublishScore(long score)
    {
        MabLog.msg("SIFAndroidFacebook::PublishScore( " + score + " )");
        Bundle params = new Bundle();
        params.putString("score", "" + score);
        Request postRequest = new Request(Session.getActiveSession(), "me/scores", params, HttpMethod.POST, 
            new Request.Callback()
            {
                @Override
                public void onCompleted(Response response)
                {
                    FacebookRequestError error = response.getError();
                    if (error != null)
                    {
                        MabLog.msg("SIFAndroidFacebook::PublishScore() failed: " + error.getErrorMessage());
                    }
                    else
                    {
                        MabLog.msg("SIFAndroidFacebook::PublishScore() success");
                    }
                }
            });

        // Execute the request as a batch
        Request.executeBatchAsync(postRequest);
    }

    /**
     * Concatenating with an empty string turns a null achievement into the text "null". The
     * outcome is only logged.
     */
    public void PublishAchievement(String achievement)
    {
        MabLog.msg("SIFAndroidFacebook::PublishAchievement( " + achievement + " )");
        Bundle params = new Bundle();
        params.putString("achievement", "" + achievement);
        Request postRequest = new Request(Session.getActiveSession(), "me/achievements", params, HttpMethod.POST, 
            new Request.Callback()
            {
                @Override
                public void onCompleted(Response response)
                {
                    FacebookRequestError error = response.getError();
                    if (error != null)
                    {
                        MabLog.msg("SIFAndroidFacebook::PublishAchievement() failed: " + error.getErrorMessage());
                    }
                    else
                    {
                        MabLog.msg("SIFAndroidFacebook::PublishAchievement() success");
                    }
                }
            });

        // Execute the request as a batch
        Request.executeBatchAsync(postRequest);
    }

    /**
     * The story argument is used as the Graph path, and the bundle is posted as the request
     * parameters unchanged. The outcome is only logged.
     */
    public void PublishStory(String story, Object values)
    {
        MabLog.msg("SIFAndroidFacebook::PublishStory( " + story + ", " + values + " )");
        Bundle bundle = (Bundle)values;
        Request postRequest = new Request(Session.getActiveSession(), story, bundle, HttpMethod.POST, 
            new Request.Callback()
            {
                @Override
                public void onCompleted(Response response)
                {
                    FacebookRequestError error = response.getError();
                    if (error != null)
                    {
                        MabLog.msg("SIFAndroidFacebook::PublishStory() failed: " + error.getErrorMessage());
                    }
                    else
                    {
                        MabLog.msg("SIFAndroidFacebook::PublishStory() success");
                    }
                }
            });

        // Execute the request as a batch
        Request.executeBatchAsync(postRequest);
    }

    /**
     * Sends the same request as PublishStory, with the same path and parameter handling. Only the
     * log text differs.
     */
    public void PublishCustomStory(String story, Object values)
    {
        MabLog.msg("SIFAndroidFacebook::PublishCustomStory( " + story + ", " + values + " )");
        Bundle bundle = (Bundle)values;
        Request postRequest = new Request(Session.getActiveSession(), story, bundle, HttpMethod.POST, 
            new Request.Callback()
            {
                @Override
                public void onCompleted(Response response)
                {
                    FacebookRequestError error = response.getError();
                    if (error != null)
                    {
                        MabLog.msg("SIFAndroidFacebook::PublishCustomStory() failed: " + error.getErrorMessage());
                    }
                    else
                    {
                        MabLog.msg("SIFAndroidFacebook::PublishCustomStory() success");
                    }
                }
            });

        // Execute the request as a batch
        Request.executeBatchAsync(postRequest);
    }
    /***********************************************
     * Callback classes
     ***********************************************/

    private class AuthenticatedSessionStatusCallback implements Session.StatusCallback { 
        /**
         * The decision uses session.getState() rather than the state argument, so the session's
         * current state chooses the branch.
         */
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (session != null) {
               MabLog.msg("SIFAndroidFacebook::AuthenticatedSessionStatusCallback() session is not null");
               if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED) || session.getState().equals(SessionState.CREATED)) {
                   MabLog.msg("SIFAndroidFacebook::AuthenticatedSessionStatusCallback() open session for read");
                   // Opening for read with statusCallback means a successful login ends in
                   // nativeOnFacebookLogIn.
                   session.openForRead(new Session.OpenRequest(activity).setCallback(statusCallback));
               } else if(session.getState().equals(SessionState.OPENED) || session.getState().equals(SessionState.OPENED_TOKEN_UPDATED)){
                   // An already open session is forwarded at once, so native code learns of the
                   // login without waiting for another state change.
                   statusCallback.call(session, session.getState(), null);
               } else {
                   // Any other state, such as a failed or closed session, is only logged. Native
                   // code gets no failure callback from this path.
                   MabLog.msg("SIFAndroidFacebook::AuthenticatedSessionStatusCallback() session state is not CREATED or OPENED, state: "+state+", exception: "+exception);
               }
            } else {
                MabLog.msg("SIFAndroidFacebook::AuthenticatedSessionStatusCallback() session is NULL, state: "+state+", exception: "+exception);
            }
        }
    }

    /**
     * Keeps the feed parameters until the session it waits on is open.
     */
    private class PostFeedSessionCallback implements Session.StatusCallback {
        private Object feed_params;

        public PostFeedSessionCallback(Object params) {
            feed_params = params;
        }
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            MabLog.msg("SIFAndroidFacebook::PostFeedSessionCallback() sessionState: "+state+" exception: "+exception);
            // The callback removes itself after posting, so later state changes of the same
            // session do not post the feed again.
            if (session.isOpened() && session == Session.getActiveSession()) {
                PostToFeed(feed_params);
                session.removeCallback(this);
            } else if (!state.equals(SessionState.OPENING)) {
                session.removeCallback(this);
                MabActivity.getInstance().runOnRenderThread(new Runnable() {
                    @Override
                    public void run() { nativeOnFacebookShareComplete(false); }
                });
            }
        }
    }

    /**
     * Reports only success. It fires on every open state change of the active session, so a token
     * refresh triggers nativeOnFacebookLogIn(true) again.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            MabLog.msg("SIFAndroidFacebook::SessionStatusCallback() sessionState: "+state+" exception: "+exception);
            if (session.isOpened() && session == Session.getActiveSession()) {
                MabActivity.getInstance().runOnRenderThread(new Runnable() {
                    @Override
                    public void run() { nativeOnFacebookLogIn(true); }
                });
            }
        }
    }

    /**
     * Maps native share dialog results to nativeOnFacebookShareComplete.
     */
    private class DialogCallback implements FacebookDialog.Callback {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            MabLog.msg("SIFAndroidFacebook::DialogCallback() error");
            error.printStackTrace();
            MabActivity.getInstance().runOnRenderThread(new Runnable() {
                @Override
                public void run() { nativeOnFacebookShareComplete(false); }
            });
        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            MabLog.msg("SIFAndroidFacebook::DialogCallback() completed");
            // The result is true only when the dialog completed with the post gesture. A completed
            // dialog with a cancel gesture, or with no gesture, gives false.
            boolean completed = FacebookDialog.getNativeDialogDidComplete(data);
            boolean didPost = false;
            if (completed) {
                String completionGesture = FacebookDialog.getNativeDialogCompletionGesture(data);
                if (completionGesture != null && completionGesture.equals("post"))
                    didPost = true; 
                else
                    didPost = false;
            }
            final boolean result = (completed && didPost); 
            MabActivity.getInstance().runOnRenderThread(new Runnable() {
                @Override
                public void run() { nativeOnFacebookShareComplete(result); }
            });
        }
    }
}
