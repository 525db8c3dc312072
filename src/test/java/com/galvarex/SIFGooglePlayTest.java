/*
 * Robolectric tests that drive SIFGooglePlay through sign-in, scores and achievements, saved
 * state, friends, app requests and token retries, and check what it reports to the engine as call
 * strings in EngineLog. A test signs in in one of two ways: the account chooser returns with
 * request code 909, or signedIn adds a Google account before Connect so login succeeds without a
 * chooser. take awaits an engine call by prefix and then clears the log, so each assertion sees
 * only calls made after the previous take. The main looper is shared through MAIN, and tests idle
 * it to run the work the wrapper posts there.
 */
package com.galvarex;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.model.people.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import engine.EngineLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SIFGooglePlayTest {
    /**
     * Shadow of the main looper, built once for the class. Tests call idle and idleFor on it to
     * run posted tasks, and nextDelay reads its next scheduled time.
     */
    private static final ShadowLooper MAIN = shadowOf(Looper.getMainLooper());

    /** The engine call starting with prefix (waited for); the log is then cleared. */
    private static String take(String prefix) {
        // Waits up to 5000 ms for a call starting with prefix. Because the log is cleared
        // afterwards, a second take of the same prefix needs a new call; this is how the sign-in
        // test tells its successive OnLogin results apart.
        String call = EngineLog.await(prefix, 5000);
        EngineLog.clear();
        return call;
    }

    /**
     * Registers a com.google account with the Robolectric account manager. signedIn relies on it
     * to log in without a chooser. The sign-in test adds it while the chooser is open, so that the
     * RESULT_OK reply succeeds.
     */
    private static void addAccount() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("p@gmail.com", "com.google"));
    }

    /**
     * Expects OnLogin(7, true) straight after Connect(false), so callers get an instance that is
     * already logged in and a freshly cleared log. The id 7 given to the constructor is echoed as
     * the first argument of every engine call.
     */
    private static SIFGooglePlay signedIn() throws Exception {
        App.start();
        addAccount();
        SIFGooglePlay play = new SIFGooglePlay(7);
        play.Connect(false);
        assertEquals("OnLogin(7, true)", take("OnLogin"));
        return play;
    }

    /**
     * Reads MabActivity.getInstance at call time, so started intents and results come from
     * whichever activity is current.
     */
    private static ShadowActivity activity() {
        return shadowOf(MabActivity.getInstance());
    }

    /** Waits for the next task posted to the main looper for later; its delay in ms. */
    private static long nextDelay() throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 s in all), giving the code under test time
        // to post its task. Each round first runs the due tasks and then reads the next scheduled
        // time.
        for (int i = 0; i < 500; i++) {
            MAIN.idle();
            long next = MAIN.getNextScheduledTaskTime().toMillis();
            // A time of 0 means nothing is scheduled. Otherwise the delay is that uptime minus the
            // current uptime; for example, a task due at uptime 5000 read at uptime 4000 gives
            // 1000.
            if (next > 0) {
                return next - SystemClock.uptimeMillis();
            }
            Thread.sleep(10);
        }
        // -1 means no task appeared during the polls, and it fails every delay assertion that uses
        // it.
        return -1;
    }

    /**
     * Sign-in without an account opens the chooser with code 909. Adding an account and replying
     * RESULT_OK gives OnLogin true, then a token a second later. After that, login follows the
     * activity: stop reports logged out, restart logs back in, and Disconnect reports logged out.
     */
    @Test
    public void signInResolvesReportsLoginTokenAndFollowsTheActivity() throws Exception {
        ActivityController<SIFActivity> app = App.launch();
        SIFGooglePlay play = new SIFGooglePlay(7);
        play.Connect(false);
        MAIN.idle();
        ShadowActivity.IntentForResult chooser = activity().getNextStartedActivityForResult();
        assertEquals(909, chooser.requestCode);
        addAccount();
        activity().receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals("OnLogin(7, true)", take("OnLogin"));
        // The OnToken call is awaited only after the looper has been advanced one second, so the
        // delayed token work has run.
        MAIN.idleFor(1, TimeUnit.SECONDS);
        assertEquals("OnToken(7, p@gmail.com|oauth2:https://www.googleapis.com/auth/plus.login)",
                take("OnToken"));
        app.pause().stop();
        assertEquals("OnLogin(7, false)", take("OnLogin"));
        app.restart();
        assertEquals("OnLogin(7, true)", take("OnLogin"));
        play.Disconnect();
        assertEquals("OnLogin(7, false)", take("OnLogin"));
    }

    /**
     * Score, unlock and increment are expected to appear on the screens: the leaderboard intent
     * carries the score as a long extra, and the achievements intent carries bundles of unlocked
     * ids and of step counts per id.
     */
    @Test
    public void scoresAndAchievementsShowOnTheirScreens() throws Exception {
        SIFGooglePlay play = signedIn();
        play.SubmitScore("lb", 1234);
        play.UnlockAchievement("a1");
        play.IncrementAchievement("a2", 3);
        play.DisplayLeaderboard("lb");
        assertEquals(1234, activity().getNextStartedActivity().getLongExtra("score", 0));
        play.DisplayAchievements();
        Intent shown = activity().getNextStartedActivity();
        assertTrue(shown.getBundleExtra("unlocked").getBoolean("a1"));
        assertEquals(3, shown.getBundleExtra("steps").getInt("a2"));
    }

    /**
     * The first load of slot 0 reports an empty payload. A repeat load of the unchanged slot is
     * expected to return false. After SaveState the load returns true again and reports the saved
     * bytes as text.
     */
    @Test
    public void savedStateLoadsBack() throws Exception {
        SIFGooglePlay play = signedIn();
        assertTrue(play.LoadState(0));
        assertEquals("OnStateLoaded(7, 0, 0, )", take("OnStateLoaded"));
        assertFalse(play.LoadState(0));
        play.SaveState(0, "level 3".getBytes());
        assertTrue(play.LoadState(0));
        assertEquals("OnStateLoaded(7, 0, 0, level 3)", take("OnStateLoaded"));
    }

    /**
     * People.visible sets whom the stubbed People API returns. The three lists (ids, names, URLs)
     * stay parallel, and the null name keeps its place as null.
     */
    @Test
    public void friendsListGathersAllPages() throws Exception {
        SIFGooglePlay play = signedIn();
        People.visible = Arrays.asList(new Person("1", "Ann", "u1"), new Person("2", null, "u2"),
                new Person("3", "Cy", "u3"));
        play.GetFriendsList();
        assertEquals("OnFriendsListReceived(7, [1, 2, 3], [Ann, null, Cy], [u1, u2, u3])",
                take("OnFriends"));
    }

    /**
     * The request is expected to be an ACTION_SEND share carrying the message as text, the app's
     * store details URL as content_url, and only recipient 2 of the two visible people.
     */
    @Test
    public void appRequestSharesStoreLinkWithTheRecipient() throws Exception {
        SIFGooglePlay play = signedIn();
        People.visible = Arrays.asList(new Person("1", "Ann", "u1"), new Person("2", "Bo", "u2"));
        play.SendAppRequest("2", "Join me");
        MAIN.idle();
        Intent share = activity().getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Join me", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://market.android.com/details?id=com.galvarex", share.getStringExtra("content_url"));
        assertEquals(Arrays.asList("2"), share.getStringArrayListExtra("recipient_ids"));
    }

    /**
     * With no active network, token requests keep failing. Their retry delays double from 1 s and
     * are capped at 64 s: 1, 2, 4, 8, 16, 32, 64, 64. Each round reads the delay and then advances
     * the looper by it to fire that retry.
     */
    @Test
    public void tokenRetriesBackOffUpTo64sAndResetAfterSuccess() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored once the backoff has been checked.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SIFGooglePlay play = signedIn();
        for (int seconds : new int[] {1, 2, 4, 8, 16, 32, 64, 64}) {
            assertEquals(seconds * 1000, nextDelay());
            MAIN.idleFor(seconds, TimeUnit.SECONDS);
        }
        // Restoring the network and advancing by the capped 64 s lets the pending retry produce a
        // token.
        shadowOf(cm).setActiveNetworkInfo(network);
        MAIN.idleFor(64, TimeUnit.SECONDS);
        assertNotNull(take("OnToken"));
        // After a success, RefreshToken schedules its work 1000 ms ahead rather than 64 s, which
        // shows the backoff was reset.
        play.RefreshToken();
        assertEquals(1000, nextDelay());
    }

    /**
     * Snapshots.conflicts sets how many conflicts the stubbed snapshot API reports. With 2, the
     * load still delivers the saved data. With 3, the load is given up, so the next LoadState is
     * accepted again (true instead of false) and delivers the save.
     */
    @Test
    public void conflictsResolvedTwiceDeliverTheSaveThenAreGivenUp() throws Exception {
        SIFGooglePlay play = signedIn();
        assertTrue(play.LoadState(0));
        take("OnStateLoaded");
        play.SaveState(0, "hp=55;gold=30".getBytes());
        Snapshots.conflicts = 2;
        assertTrue(play.LoadState(0));
        assertEquals("OnStateLoaded(7, 0, 0, hp=55;gold=30)", take("OnStateLoaded"));
        assertFalse(play.LoadState(0));
        play.SaveState(0, "x".getBytes());
        Snapshots.conflicts = 3;
        assertTrue(play.LoadState(0));
        // App.settle returns true once the render thread has run everything queued so far, so the
        // given-up load has finished before the next LoadState.
        assertTrue(App.settle());
        assertTrue(play.LoadState(0));
        assertEquals("OnStateLoaded(7, 0, 0, x)", take("OnStateLoaded"));
    }

    /**
     * Connect(true) without an account reports logged out at once and starts no chooser.
     * Connect(false) starts the chooser, and a RESULT_CANCELED reply also reports logged out.
     */
    @Test
    public void cancelledOrBackgroundSignInReportsLoggedOut() throws Exception {
        App.start();
        SIFGooglePlay play = new SIFGooglePlay(7);
        play.Connect(true);
        assertEquals("OnLogin(7, false)", take("OnLogin"));
        assertNull(activity().getNextStartedActivityForResult());
        play.Connect(false);
        MAIN.idle();
        activity().receiveResult(activity().getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals("OnLogin(7, false)", take("OnLogin"));
    }
}
