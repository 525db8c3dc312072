/*
 * Connects a native game core to Google Play services and reports each outcome back through native
 * methods that receive the object handle. One GoogleApiClient with the Plus, Games and Drive APIs
 * connects and disconnects with the activity's start and stop. connect_state moves from
 * DISCONNECTED to CONNECTING to CONNECTED; a failed connection is resolved through activity
 * results only when the login is in the foreground, and a successful connection reports login and
 * starts a token refresh with doubling back-off. Cloud saves must be called in order: LoadState
 * opens a snapshot whose load callback keeps it, and SaveState writes, commits and releases it.
 * Friends lists are gathered page by page, sharing opens a Plus share screen, and every native
 * callback is posted to the render thread.
 */
package com.galvarex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.UserRecoverableNotifiedException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Receives the client's connection callbacks and the cancel event of the Play services error
 * dialog that Connect shows.
 */
public class SIFGooglePlay
    implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        DialogInterface.OnCancelListener
{
    /**
     * connect_state holds one of these values; the shown code moves it only between DISCONNECTED,
     * CONNECTING and CONNECTED.
     */
    public static final int STATE_UNCONFIGURED = 0;
    public static final int STATE_DISCONNECTED = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    // Request client
    public static final int CLIENT_GAMES = (1 << 0);
    /**
     * Client flags are single bits so they can be combined with OR, as onConnected does with
     * connected_clients.
     */
    public static final int CLIENT_PLUS = (1 << 1);
    public static final int CLIENT_APPSTATE = (1 << 2);
    public static final int CLIENT_ALL = 5;

    // Connect state
    private int connect_state;

    // Objects
    private long object;
    private MabActivity activity;
    /**
     * True when the current login was started in the background: Connect then skips the Play
     * services check and its dialog, and onConnectionFailed disconnects instead of starting a
     * resolution; onStart reuses the value for each reconnect.
     */
    private boolean login_background;

    // Clients
    private int current_client;
    /**
     * Bitmask of connected client flags; onConnected ORs current_client into it and
     * DisconnectClients clears it to zero.
     */
    private int connected_clients;
    private int clients;

    // Handler
    private Handler handler;

    // Google API client
    private GoogleApiClient google_client;

    // Token refresh
    private int token_refresh_delay;
    /**
     * Scopes joined into the OAuth token request by TokenRefresher; these are separate from the
     * scopes given to the client builder.
     */
    private LinkedList<String> scopes;

    // Constants
    private static final int MIN_TOKEN_DELAY_SECONDS = 1;
    /**
     * RefreshToken doubles its delay after each call and clamps it here, so retries settle at one
     * attempt every 64 seconds.
     */
    private static final int MAX_TOKEN_DELAY_SECONDS = 64;
    /**
     * The three request codes tell onActivityResult which flow an activity result belongs to;
     * screens started with code 0 match none of them, so their results are only logged.
     */
    private static final int RESOLVE_ERROR_REQUEST_CODE = 909;
    private static final int RESOLVE_TOKEN_ERROR_REQUEST_CODE = 910;
    private static final int RESOLVE_GOOGLE_PLAY_REQUEST_CODE = 911;
    
    /**
     * Snapshot opened by the last LoadState callback and held until SaveState commits it; while it
     * is non-null, LoadState refuses to open another.
     */
    private Snapshot snapshot;

    /**
     * object is the native-side handle, passed unchanged as the first argument of each native
     * callback; the constructor builds the client but does not connect it.
     */
    public SIFGooglePlay(long object)
    {
        this.object = object;
        this.token_refresh_delay = MIN_TOKEN_DELAY_SECONDS;

        activity = MabActivity.getInstance();
        handler = new Handler(MabActivity.getInstance().getMainLooper());
        scopes = new LinkedList<String>();

        // Registers for the activity's start, stop and result events by method name; Destroy
        // removes the same three entries, so the names must match the public methods below.
        MabActivity.OnStart.add(this, "onStart");
        MabActivity.OnStop.add(this, "onStop");
        MabActivity.OnActivityResult.add(this, "onActivityResult");

        // Only this scope is used when a token is requested, even though the client also asks for
        // Games and Drive scopes.
        scopes.add("https://www.googleapis.com/auth/plus.login");
        clients = CLIENT_PLUS;

        // Main google api client
        GoogleApiClient.Builder client_builder = new GoogleApiClient.Builder(activity);
        client_builder.addApi(Plus.API);
        client_builder.addScope(Plus.SCOPE_PLUS_LOGIN);
        client_builder.addApi(Games.API);
        client_builder.addScope(Games.SCOPE_GAMES);
        client_builder.addApi(Drive.API);
        client_builder.addScope(Drive.SCOPE_APPFOLDER);
        client_builder.addConnectionCallbacks(this);
        client_builder.addOnConnectionFailedListener(this);

        google_client = client_builder.build();
        // Starting in DISCONNECTED lets the first Connect, usually the one from onStart, begin a
        // connection.
        connect_state = STATE_DISCONNECTED;
    }

    public void Destroy()
    {
        // Disconnect comes first so that a live or pending connection is closed and logout is
        // reported before the handle is zeroed and the event registrations are removed.
        Disconnect();
        object = 0;

        MabActivity.OnStart.remove(this, "onStart");
        MabActivity.OnStop.remove(this, "onStop");
        MabActivity.OnActivityResult.remove(this, "onActivityResult");
    }

    @Override
    public void onConnectionSuspended(int i) {}

    public String[] GetScopes()
    {
        // Returns a new array, so callers can change it without affecting the scope list.
        return scopes.toArray(new String[scopes.size()]);
    }

    /**
     * Starts a connection only from DISCONNECTED; calls made while connecting or connected change
     * nothing, so repeated onStart calls are harmless.
     */
    public void Connect(boolean background)
    {
        // Check the state of google play
        if (!background)
        {
            // Only a foreground login checks that Play services is usable, because the check may
            // have to show a dialog to the user.
            final int services_available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

            if (services_available != ConnectionResult.SUCCESS)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // This object is the dialog's cancel listener, so dismissing the dialog
                        // reports a failed login through onCancel; an OK result comes back under
                        // RESOLVE_GOOGLE_PLAY_REQUEST_CODE.
                        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(services_available, activity, RESOLVE_GOOGLE_PLAY_REQUEST_CODE, SIFGooglePlay.this);
                        if (dialog == null)
                            dialog = new AlertDialog.Builder(activity).setMessage("Google Play - Unknown Error").setNeutralButton(android.R.string.ok, null).create();

                        dialog.show();
                    }
                });

                // Returns without changing connect_state, so it stays DISCONNECTED and a later
                // Connect can try again.
                return;
            }
        }

        if (connect_state == STATE_DISCONNECTED)
        {
            // The background flag is recorded before connecting because onConnectionFailed reads
            // it to decide between resolving and disconnecting.
            login_background = background;
            connect_state = STATE_CONNECTING;
            ConnectClients();
        }
    }

    public void Disconnect()
    {
        // In DISCONNECTED this does nothing, so no second logout callback is sent to the native
        // side.
        if (connect_state == STATE_CONNECTED || connect_state == STATE_CONNECTING)
            DisconnectClients();
    }

    public void Reconnect()
    {
        // Unlike Connect, this acts in any state and ends with connect_state set to CONNECTING.
        ReconnectClients();
    }

    /**
     * Schedules one TokenRefresher after the current delay, then doubles the delay for the next
     * call; starting from 1 second the waits are 1, 2, 4, 8, 16, 32, 64, 64 seconds until
     * OnTokenRefreshed resets them.
     */
    public void RefreshToken()
    {
        // The handler runs on the main looper, so the AsyncTask is created and executed from the
        // main thread.
        handler.postDelayed(
            new Runnable()
            {
                @Override
                public void run()
                {
                    new TokenRefresher(SIFGooglePlay.this).execute();
                }
            }, token_refresh_delay * 1000);

        token_refresh_delay <<= 1;
        if (token_refresh_delay > MAX_TOKEN_DELAY_SECONDS)
            token_refresh_delay = MAX_TOKEN_DELAY_SECONDS;
    }

    public void OnTokenRefreshed(String token)
    {
        // A successful token resets the back-off, so the next refresh after a reconnect waits only
        // one second again.
        token_refresh_delay = MIN_TOKEN_DELAY_SECONDS;
        OnToken(object, token);
    }

    private void ConnectClients()
    {
        google_client.connect();
    }

    private void ReconnectClients()
    {
        google_client.reconnect();
        connect_state = STATE_CONNECTING;
    }

    /**
     * Resets the connection bookkeeping and tells the native side it is logged out; every
     * disconnect path in this class ends here.
     */
    private void DisconnectClients()
    {
    	google_client.disconnect();
        connected_clients = 0;
        connect_state = STATE_DISCONNECTED;

        // The logout report is skipped when no activity instance exists, because the render thread
        // is reached through it.
        if (MabActivity.getInstance() != null)
        {
            MabActivity.getInstance().runOnRenderThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        OnLogin(object, false);
                    }
                });
        }
    }
    
    public void SubmitScore(String leaderboard_id, long new_score)
    {
        // Score and achievement calls are sent without waiting for their results, so a failure is
        // not reported back to the caller.
        Games.Leaderboards.submitScore(google_client, leaderboard_id, new_score);
    }

    public void UnlockAchievement(String achievement_id)
    {
        Games.Achievements.unlock(google_client, achievement_id);
    }

    public void IncrementAchievement(String achievement_id, int steps)
    {
        Games.Achievements.increment(google_client, achievement_id, steps);
    }

    public void DisplayLeaderboard(String leaderboard_id)
    {
        // Request code 0 matches no branch in onActivityResult, so closing this screen only writes
        // a log line.
        activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(google_client, leaderboard_id), 0);
    }

    public void DisplayAchievements()
    {
        activity.startActivityForResult(Games.Achievements.getAchievementsIntent(google_client), 0);
    }

    // Opens the cloud save asynchronously; returns false if a snapshot is already open
    public boolean LoadState(int account_index)
    {
    	boolean ret = true;
    	if(snapshot == null)
    	{
    		MabLog.msg("CLOUDSAVE: Loading state:"+account_index);
    		// Opens the single save slot under a fixed name; the true argument creates it if it
    		// does not exist yet, and the result goes to LoadRequest.
    		PendingResult<Snapshots.OpenSnapshotResult> req = Games.Snapshots.open(google_client, "save_name", true);
    		req.setResultCallback(new LoadRequest(this, activity));
    	}
    	else
    	{
    		// A held snapshot means an earlier load has not yet been followed by SaveState.
    		ret = false;
    	}
    	
    	return ret;
    }

    public void SaveState(int account_index, byte[] data)
    {
    	// Requires the snapshot stored by the LoadState callback; a save made before that callback
    	// has run is only logged and dropped.
    	if(snapshot != null && snapshot.getSnapshotContents() != null)
    	{
    		MabLog.msg("CLOUDSAVE: Snapshot returned. Saving");
    		snapshot.getSnapshotContents().writeBytes(data);
    		SnapshotMetadataChange metaChange = new SnapshotMetadataChange.Builder().setDescription("AX Save").build();
    		// await blocks the calling thread until the commit finishes, and the Play services
    		// library rejects await on the main thread, so SaveState must be called from another
    		// thread.
    		Snapshots.CommitSnapshotResult res = Games.Snapshots.commitAndClose(google_client, snapshot, metaChange).await();
    		if(!res.getStatus().isSuccess())
    			MabLog.msg("CLOUDSAVE: Saving was not successful");
    		// The snapshot is released even after a failed commit, so every save needs a new
    		// LoadState first.
    		snapshot = null;
    	}
    	else
    	{
    		MabLog.msg("CLOUDSAVE: Save was not open.");
    	}
    	
    }

    public void ResolveState(int account_index, String version, byte[] data)
    {
    }

    /**
     * Hands the conflict data to the native side on the render thread; the arrays are passed on as
     * they are.
     */
    public void onStateConflict(final int account_index, final String state_id, final byte[] local_data, final byte[] server_data)
    {
        MabActivity.getInstance().runOnRenderThread(
            new Runnable()
            {
                @Override
                public void run()
                {
                    OnStateConflicted(object, account_index, state_id, local_data, server_data);
                }
            });
    }

    public void onStateLoaded(final int status, final int account_index, final byte[] data)
    {
        // Posts to the render thread so the native side receives the load on the same thread as
        // its other callbacks.
        MabActivity.getInstance().runOnRenderThread(
            new Runnable()
            {
                @Override
                public void run()
                {
                    OnStateLoaded(object, status, account_index, data);
                }
            });
    }
    //////////////////////////////////////////////////////////////////////////////////////////

    // Life cycle
    public void onStart()
    {
        MabLog.msg("SIFGooglePlay: onStart");
        // Reconnects in the same mode as the last login; the flag starts false, so the first start
        // is a foreground login.
        Connect(login_background);
    }

    public void onStop()
    {
        // Closes the connection whenever the activity stops; onStart connects again.
        Disconnect();
    }

    public void onActivityResult(int request_code, int result_code, Intent intent)
    {
        MabLog.msg("SIFGooglePlay: onActivityResult - requestCode=" + Integer.toString(request_code) + " resultCode=" + Integer.toString(result_code));

        if (request_code == RESOLVE_ERROR_REQUEST_CODE)
        {
            // After the user resolves a connection problem, connecting is tried again directly
            // without repeating the services check.
            if (result_code == android.app.Activity.RESULT_OK)
            {
                ConnectClients();
            }
            else if (result_code == android.app.Activity.RESULT_CANCELED)
            {
                // Clearing the background flag makes the next onStart connect in the foreground,
                // so a later failure can offer a resolution again.
                login_background = false;
                DisconnectClients();
            }
        }
        else if (request_code == RESOLVE_TOKEN_ERROR_REQUEST_CODE)
        {
            // A cancelled consent screen does not retry.
            if (result_code == android.app.Activity.RESULT_OK)
            {
                // After the user grants consent for the token, a new token request is scheduled
                // using the current back-off delay.
                RefreshToken();
            }
        }
        else if (request_code == RESOLVE_GOOGLE_PLAY_REQUEST_CODE)
        {
        	 if (result_code == android.app.Activity.RESULT_OK)
             {
        		 // Goes through Connect rather than ConnectClients, so Play services is checked
        		 // again before connecting.
        		 Connect(login_background);
             }
             else if (result_code == android.app.Activity.RESULT_CANCELED)
             {
                 login_background = false;
                 DisconnectClients();
            
             }
        }
    }

    @Override
    public void onConnectionFailed(final ConnectionResult result)
    {
        MabLog.msg("SIFGooglePlay: onConnectionFailed");
        try
        {
			// A resolution screen is shown only for a foreground login; its result comes back to
			// onActivityResult under RESOLVE_ERROR_REQUEST_CODE.
			if (result.hasResolution() && !login_background)
			{
					result.startResolutionForResult(activity, RESOLVE_ERROR_REQUEST_CODE);

			}
			else
			{
        	    MabLog.msg("SIFGooglePlay: onConnectionFailed - Disconnect");
                // connect_state is CONNECTING here, so Disconnect does run DisconnectClients and
                // the native side hears that the login failed.
                Disconnect();
			}
		}
        catch(IntentSender.SendIntentException e) 
        {
    	    MabLog.msg("SIFGooglePlay: onConnectionFailed - ConnectClients");
    	    // If the resolution intent cannot be sent, connecting is simply tried again.
    	    ConnectClients();
		}
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        MabLog.msg("SIFGooglePlay: onConnected");
        // current_client is cleared after being merged, so the same flag is not merged again on
        // the next connection.
        connected_clients |= current_client;
        current_client = 0;

        MabLog.msg("SIFGooglePlay: Connected");
        connect_state = STATE_CONNECTED;
        MabActivity.getInstance().runOnRenderThread(
            new Runnable()
            {
                @Override
                public void run()
                {
                    OnLogin(object, true);
                }
            });

        // Each successful connection starts a token refresh, after one second if the back-off has
        // been reset.
        RefreshToken();
    }

    /**
     * Not a callback of the client interfaces; it disconnects only if a connection is still
     * recorded, so it never sends a second logout.
     */
    public void onDisconnected()
    {
        MabLog.msg("SIFGooglePlay: onDisconnected");
        if (connect_state != STATE_DISCONNECTED)
        {
            DisconnectClients();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Cancelling the Play services error dialog leaves the state unchanged and only reports a
        // failed login.
        MabActivity.getInstance().runOnRenderThread(
            new Runnable()
            {
                @Override
                public void run()
                {
                    OnLogin(object, false);
                }
            });
    }
    
    ///////////////////////////////////////////////////////Friends list.
    private class FriendsAccumulator implements ResultCallback<People.LoadPeopleResult> 
    {
    	/**
    	 * Totals across all pages; each page is appended after the earlier ones, and the same
    	 * object is reused as the callback for every page.
    	 */
    	String[] ids = null;
    	String[] names = null;
    	String[] image_urls = null;
    	GoogleApiClient google_client = null;
    	SIFGooglePlay play = null;
    	
    	public FriendsAccumulator(SIFGooglePlay p, GoogleApiClient client)
    	{
    		play = p;
    		google_client = client;
    		// Starting with empty arrays means combine always builds a new array and the delivered
    		// arrays are never null.
    		ids = new String[0];
    		names = new String[0];
    		image_urls = new String[0];
    	}
    	
    	/**
    	 * Returns a new array with a's items followed by b's, for example lengths 2 and 3 give 5;
    	 * when a is null, b itself is returned.
    	 */
    	private String[] combine(String a[], String b[])
    	{
    		String[] combined_result = b;

    		if(a != null)
    		{
    			int next = 0;
    			combined_result = new String[a.length+b.length];
	    	    for(int i = 0; i < a.length; i++)
	    		{
	    			combined_result[next] = a[i];
	    			next = next + 1;
	    		}
	    		for(int i = 0; i < b.length; i++)
	    		{
	    			combined_result[next] = b[i];
	    			next = next + 1;
	    		}
    		}
    		
    		return combined_result;
    	}
    	
        @Override
        public void onResult(People.LoadPeopleResult peopleData) 
        {
            int status = peopleData.getStatus().getStatusCode();

            // Only a zero status code counts as success; any other status stops paging, so the
            // native side gets no list.
            if (status == 0) 
            {
                PersonBuffer personBuffer = peopleData.getPersonBuffer();
                try 
                {
                	
                    int count = personBuffer.getCount();
                    String[] page_ids = null;
                    String[] page_image_urls = null;
                    String[] page_names = null;                    
                    Plus.PeopleApi.getCurrentPerson(google_client);
                    // An empty page adds nothing, but paging still follows its next-page token.
                    if(count > 0)
                    {
	                    page_ids = new String[count];
	                    page_names = new String[count];
	                    page_image_urls = new String[count];
	                    
	                  //wrap friendlist.
	              	    for (int i = 0; i < count; i++) 
	                    { 
	              	    	// A person without a display name leaves a null entry in page_names,
	              	    	// so the three arrays always have the same length.
	              	    	Person person = personBuffer.get(i);
		                    page_ids[i] = person.getId();
		                    //add to friends list
		                    if(personBuffer.get(i).hasDisplayName())
		                    	page_names[i] = personBuffer.get(i).getDisplayName();
		                    
		                    page_image_urls[i] = personBuffer.get(i).getImage().getUrl();
	                    }
                    
	                    ids = combine(ids, page_ids);
	                    names = combine(names, page_names);
	                    image_urls = combine(image_urls, page_image_urls);
                    }
                } 
                finally 
                {
                    // The buffer is closed only after the strings have been copied out of its
                    // Person objects.
                    personBuffer.close();
                }
                
                
                // NEXT PAGINATION TOKEN.
                String nextPageToken = peopleData.getNextPageToken();
                // A null token marks the last page; otherwise the next page is requested with this
                // accumulator as its callback, so the totals keep growing.
                if (nextPageToken != null) 
                {
                    // we got results, and we got a page token, request for the next page.
                    PendingResult<People.LoadPeopleResult> pendingResult = Plus.PeopleApi.loadVisible(google_client, nextPageToken);
                    pendingResult.setResultCallback(this);
                } 
                else 
                {
                	// Delivers all pages at once after the last one has arrived.
                	play.OnFirendListReceivedComplete(ids, names, image_urls);
                }
            } 
            else 
            {
                MabLog.msg("Error requesting visible circles: " + peopleData.getStatus());

            }
        }
    }
    
    public void GetFriendsList()
    {
    	// A null page token asks for the first page of people visible to the user.
    	PendingResult<People.LoadPeopleResult> peopleData = Plus.PeopleApi.loadVisible(google_client, null);
    	FriendsAccumulator accumulated_friends = new FriendsAccumulator(this, google_client);
    	peopleData.setResultCallback(accumulated_friends);
    }

    public void OnFirendListReceivedComplete(final String[] ids, final String[] names, final String[] image_urls)
    {
        // Logs the count and each name; names can hold null entries for people without display
        // names.
        MabLog.msg("SIFGooglePlay: OnFriendsListReceived: found "+ids.length+" freinds");
        for(int i =0; i < names.length; i++)
            MabLog.msg("names of friends: "+names[i]);

        // ids, names and image_urls reach the native side on the render thread as the same arrays
        // built by FriendsAccumulator.
        MabActivity.getInstance().runOnRenderThread(
            new Runnable()
            {
                @Override
                public void run()
                {
                    OnFriendsListReceived(object, ids, names, image_urls);
                }
            });
    }
    //////////////////////////////////////////////////////////////////////////SNAP SHOTS
    public Snapshot ProcessSnapshotOpenResult(Snapshots.OpenSnapshotResult result, int retry_count) 
    {
        // retry_count is raised before the status is checked: the first call passes 0, and the
        // third conflict in a row reaches 3, stops recursing and returns null.
        retry_count++;

        int status = result.getStatus().getStatusCode();

        Snapshot retVal = null;

        switch (status) 
        {
            case GamesStatusCodes.STATUS_OK:
            {
            	MabLog.msg("CLOUDSAVE: Status ok!");
                retVal = result.getSnapshot();
                break;
            }

            // The snapshot is returned even though its contents may be null; callers check
            // getSnapshotContents before using it.
            case GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE:
            {
            	MabLog.msg("CLOUDSAVE: Snapshot unavailable!");
            	retVal = result.getSnapshot();
            	break;
            }
            
            case GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT:
            {
            	MabLog.msg("CLOUDSAVE: ProcessSnapshot Conflict was not resolved automatically. Attempting reo resolve");
                Snapshot snapshot = result.getSnapshot();
                // Resolves the conflict by keeping the snapshot that getSnapshot returns, then
                // waits for the new open result; await blocks, so this must run off the main
                // thread.
                Snapshots.OpenSnapshotResult resolve = Games.Snapshots.resolveConflict(google_client, result.getConflictId(), snapshot).await();

                if (retry_count < 3) 
                {
                    // The new open result goes through the same checks, so a successful resolve
                    // returns its snapshot and a new conflict repeats this step.
                    return ProcessSnapshotOpenResult(resolve, retry_count);
                } 
                else 
                {
             	   MabLog.msg("CLOUDSAVE: Conflict was not resolved");
                }
                // falls through to the failure case
            }
            // Unknown statuses and unresolved conflicts both return null, which LoadRequest treats
            // as nothing to load.
            default:
            {
            	MabLog.msg("CLOUDSAVE: Failed?");
                retVal = null;
            }
        }
        
        return retVal;
    }

    // Shares the store link for this app with the given user
    public void SendAppRequest(String user_id, String message)
    {
    	// Builds the store listing address from the app's package name and shares it as the
    	// content link.
    	String app_store_url = "https://market.android.com/details?id="+activity.getApplicationContext().getPackageName();
    	Share(user_id, message, app_store_url);
    }
    
    public Person FindPerson(String user_id)
    {
    	return null;
    }
    
    public void Share(String user_id, String message, String app_store_url)
    {
		// With a user id, that person is loaded first so they can be set as a recipient; with an
		// empty id, the share screen opens without recipients.
		if(user_id.length() > 0)
		{
			MabLog.msg("SIFGooglePlay: Share id: " + user_id + " message: " + message + " url:" + app_store_url);
			PendingResult<People.LoadPeopleResult> pendingResult = Plus.PeopleApi.load(google_client, user_id);
			pendingResult.setResultCallback( new ShareRequest(this, activity, google_client, message, app_store_url));
		}
		else
		{
			new ShareRequest(this, activity, google_client, message, app_store_url).StartActivity();
		}
    }
    
	/**
	 * Collects the loaded people and then opens the Plus share screen with the message, the
	 * optional link and those people as recipients.
	 */
	private class ShareRequest implements ResultCallback<People.LoadPeopleResult> 
	{
		String message;
		MabActivity activity;
		SIFGooglePlay play;
		String user_id;
		GoogleApiClient google_client;
		String url;
		/**
		 * Filled only in onResult; when the request is started through StartActivity directly it
		 * stays empty, so no recipients are set.
		 */
		ArrayList<Person> person_list = new ArrayList<Person>();

	
		public ShareRequest(SIFGooglePlay play, MabActivity activity, GoogleApiClient google_client, String message, String app_store_url)
		{
			this.play = play;
			this.activity = activity;
			this.google_client = google_client;
			this.message = message;
			this.url = app_store_url;
		}
		
		@Override
		public void onResult(People.LoadPeopleResult peopleData) 
		{
		    int status = peopleData.getStatus().getStatusCode();
	
		    // On a failed load only a log line is written and no share screen opens.
		    if (status == 0) 
		    {
		        PersonBuffer personBuffer = peopleData.getPersonBuffer();

		        try 
		        {
				    int count = personBuffer.getCount();
					
					for(int i = 0; i < count; i++)
				    {
						person_list.add(personBuffer.get(i));
						MabLog.msg("Display name: " + personBuffer.get(i).getDisplayName());		
				    }
					// Runs before the finally block closes the buffer, so the Person objects taken
					// from it are still usable when they are set as recipients.
					StartActivity();													                
	        		MabLog.msg("SIFGooglePlay: Message: \""+message+"\" Shared");
		        }
		        catch(Exception e)
		        {
	        	 MabLog.msg("SIFGooglePlay::onResult() error: "+e.toString());
		        }
		        finally 
		        {
		        	personBuffer.close();
		        }
		    } 
		    else 
		    {
		        MabLog.msg("Error requesting visible circles: " + peopleData.getStatus());
	
		    }
		}
		
		public void StartActivity()
		{
        	try
        	{
				// Every step is inside the try, so a failure while building the intent or starting
				// the activity is logged instead of being thrown to the caller.
				PlusShare.Builder pb = new PlusShare.Builder(activity);
				pb.setType("text/plain");
				pb.setText(message);
				if(url != null)
					pb.setContentUrl(Uri.parse(url));
				// Recipients are set with the signed-in user as the sender, read from the client.
				if(person_list.size() > 0) //are there any people selected
				{
					Person current = Plus.PeopleApi.getCurrentPerson(google_client);
					pb.setRecipients(current, person_list);
				}
				// Request code 0 matches no branch in onActivityResult, so the share result is
				// only logged.
				activity.startActivityForResult(pb.getIntent(), 0);
				
				
        	}
        	catch(Exception e)
        	{
        		MabLog.msg("SIFGooglePlay::StartActivity() error: "+e.toString());
        	}
		}
	}
	
    /**
     * Callback for LoadState; it handles the open result on the render thread so that the blocking
     * conflict handling stays off the main thread.
     */
    private class LoadRequest implements ResultCallback<Snapshots.OpenSnapshotResult> 
    {
    	SIFGooglePlay play;
    	MabActivity activity;
    	/**
    	 * Holds the bytes read from the snapshot; if reading fails it keeps its previous value,
    	 * null for a new request, and that value is still delivered.
    	 */
    	private byte[] save_data;
    	public LoadRequest(SIFGooglePlay p, MabActivity a)
    	{
    		MabLog.msg("CLOUDSAVE: LoadRequest allocated!");
    		play = p;
    		activity = a;
    	}
    	
		@Override
		public void onResult(final Snapshots.OpenSnapshotResult result) 
		{
			MabActivity.getInstance().runOnRenderThread(
					new Runnable()
					{
						// The anonymous Runnable cannot have a constructor, so init fills this
						// field and returns the Runnable in the same expression.
						private SIFGooglePlay play;
						@Override
						public void run() 
						{
							// Returns null on failure or after three conflicts in a row, in which
							// case nothing is delivered and no snapshot is kept.
							Snapshot load_snapshot = play.ProcessSnapshotOpenResult(result, 0);
							 if (load_snapshot != null && load_snapshot.getSnapshotContents() != null) 
				             {
				            	
				            	 int status = result.getStatus().getStatusCode();
				            	 // This is the status of the first open result; a snapshot after a
				            	 // conflict means it was resolved, so its data is delivered too.
				            	 if(status == GamesStatusCodes.STATUS_OK || status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
				            	 {
	      							// The contents are read only when the first open returned OK
	      							// or a conflict; with unavailable contents the snapshot is
	      							// kept but no load is reported.
	      							try 
	      							{
	      								save_data = load_snapshot.getSnapshotContents().readFully();
	      							} 
	      							catch (IOException e) 
	      							{
	      								MabLog.msg("Error while reading Snapshot.");
	      							}
	      							
				            		// Status and account index are always reported as 0;
				            		// onStateLoaded posts to the render thread again.
				            		play.onStateLoaded(0, 0, save_data);
				            	 }
				            	 // Stores the opened snapshot in the outer object so that
				            	 // SaveState can write to it and LoadState refuses another open
				            	 // until then.
				            	 snapshot = load_snapshot;
				             }
						}
				
						Runnable init(SIFGooglePlay p)
						{
							play = p;
							return this;
						}
					}.init(play));
		}
	}
    ///////////////////////////////////////////////////////////////////Native functions
    private native void OnLogin(long object, boolean logged_in);
    private native void OnToken(long object, String token);
    private native void OnStateLoaded(long object, int status, int key, byte[] data);
    private native void OnStateConflicted(long object, int key, String id, byte[] local, byte[] server);
    /**
     * Each native method receives the handle from the constructor as its first argument so the
     * native side can find its own object.
     */
    private native void OnFriendsListReceived(long object, String[] ids, String[] names, String[] image_urls);
    /////////////////////////////////////////////////////////////////////////////////////////
    // Token refresher
    private class TokenRefresher extends AsyncTask<Void, Void, String>
    {
        SIFGooglePlay play;
        /**
         * Set only when getToken fails with an IOException; onPostExecute then schedules another
         * attempt.
         */
        boolean retry;

        public TokenRefresher(SIFGooglePlay play)
        {
            this.play = play;
            this.retry = false;
        }

        @Override
        protected String doInBackground(Void... args)
        {
            // Builds the OAuth scope string for getToken: the oauth2: prefix followed by the
            // scopes separated by spaces; with the single scope added in the constructor, it is
            // the prefix followed by that scope.
            String scope = "oauth2:" + TextUtils.join(" ", scopes);
            
            
            String token = null;

            try
            {
            	Bundle extras = new Bundle();
            	extras.putBoolean("suppressProgressScreen", true);
            	// Runs on the AsyncTask's background thread because getToken blocks; the account
            	// comes from the connected client.
            	token = GoogleAuthUtil.getToken(activity, Plus.AccountApi.getAccountName(google_client), scope, extras);
            }
            catch (UserRecoverableNotifiedException exception)
            {
                // The user has already been notified by the system, so no retry is scheduled.
                MabLog.msg(exception.toString());
            }
            catch (UserRecoverableAuthException exception)
            {
                MabLog.msg(exception.toString());
                try {
                	// Opens the consent screen; its result returns under
                	// RESOLVE_TOKEN_ERROR_REQUEST_CODE, and only RESULT_OK schedules a new
                	// refresh.
                	MabActivity.getInstance().startActivityForResult(exception.getIntent(), RESOLVE_TOKEN_ERROR_REQUEST_CODE);
				} catch (NullPointerException e) {
                    MabLog.msg(e.toString());	
				}
            }
            catch (GoogleAuthException exception)
            {
                MabLog.msg(exception.toString());
            }
            catch (IOException exception)
            {
                MabLog.msg(exception.toString());
                // Only network errors are retried; every other failure ends the refresh loop until
                // the next connection.
                retry = true;
            }
            catch (Exception exception)
            {
                MabLog.msg(exception.toString());
            }

            // Returns null on any failure; onPostExecute uses retry to tell a network error from
            // the other failures.
            return token;
        }

        @Override
        protected void onPostExecute(final String token)
        {
            // onPostExecute runs on the main thread, so the result is posted again to reach the
            // render thread.
            MabActivity.getInstance().runOnRenderThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (token != null)
                        {
                            play.OnTokenRefreshed(token);
                        }
                        else if (retry)
                        {
                            // Retrying through RefreshToken uses the grown delay, so repeated
                            // network errors back off up to 64 seconds.
                            play.RefreshToken();
                        }
                    }
                });
        }
    }
}
