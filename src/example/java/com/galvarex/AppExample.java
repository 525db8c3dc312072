/*
 * Each step drives one bridge the way the engine would, then blocks on EngineLog.await until the
 * native call that step should trigger is logged. This keeps the steps from overlapping, and a
 * missing callback shows up as the step where the output stops. The activity built in the first
 * step is what MabActivity.getInstance hands the bridges afterwards, so it must come first. The
 * Google and Facebook steps prepare shadow accounts, people, Graph data or a saved token before
 * they call in.
 */
package com.galvarex;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.os.Looper;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.regions.Regions;
import com.facebook.AccessTokenSource;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.model.people.Person;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import engine.EngineLog;
import facebookserver.GraphServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android does, then plays the native engine's part: creates
 * the bridges with a handle and calls each once. Every native callback the engine stand-in gets
 * is printed as "[engine] ...". Run: mvn -B test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    /**
     * Prints a blank line and then a heading, so each step's engine output stands apart in the
     * console.
     */
    static void step(String what) {
        System.out.println();
        System.out.println("== " + what);
    }

    @Test
    public void run() throws Exception {
        step("Android starts SIFActivity");
        SIFActivity activity = Robolectric.buildActivity(SIFActivity.class).setup().get();
        // INTERNET is granted on the application before the download and Facebook steps, which
        // open network connections.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        System.out.println("MabActivity.getInstance() = " + MabActivity.getInstance());

        step("SIFWebDownloader(1).Download from a local http server");
        // Port 0 lets the system pick a free port, which the Download URL reads back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/level", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "level 1 data".getBytes("UTF-8");
                // The exact body length goes out as the content length, 12 bytes for "level 1
                // data", so the response ends where the body does.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        new SIFWebDownloader(1).Download("http://127.0.0.1:" + server.getAddress().getPort() + "/level");
        // The server is stopped only after OnDownloadComplete has been logged, so the download is
        // not cut off; await gives up after 5000 ms.
        EngineLog.await("OnDownloadComplete", 5000);
        server.stop(0);

        step("SIFIronSource(2): a rewarded video");
        SIFIronSource ads = new SIFIronSource(2);
        ads.Initialise("example-app-key", false);
        EngineLog.await("nativeVideoReady", 5000);
        System.out.println("IsVideoReady = " + ads.IsVideoReady("main"));
        ads.ShowVideo("main");
        EngineLog.await("nativeVideoClosed", 5000);

        step("SIFGooglePlay(3): sign-in as the device's Google account, then a cloud save and load");
        // The shadow AccountManager gets one account of type com.google, the device account that
        // Connect signs in as.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        // Seeds the two people the friends-list step further down should report.
        People.visible = Arrays.asList(new Person("11", "Ann", null), new Person("12", "Bo", null));
        SIFGooglePlay play = new SIFGooglePlay(3);
        play.Connect(false);
        EngineLog.await("OnLogin", 5000);
        // Runs the main-looper work that falls due within the next second of looper time before
        // OnToken is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        EngineLog.await("OnToken", 5000);
        play.LoadState(0);
        EngineLog.await("OnStateLoaded", 5000);
        // Saves over the slot the first load read, so the second load should return these bytes.
        play.SaveState(0, "level 5, 300 coins".getBytes("UTF-8"));
        EngineLog.clear(); // so the next await finds the second load
        play.LoadState(0);
        EngineLog.await("OnStateLoaded", 5000);
        play.GetFriendsList();
        EngineLog.await("OnFriendsListReceived", 5000);

        step("AmazonAnalyticsProvider: an event, submitted");
        AmazonAnalyticsProvider analytics = new AmazonAnalyticsProvider();
        analytics.Init("123456789012", "example-app", "us-east-1:example-pool", "unauth-role", "auth-role");
        analytics.EventWithIntArg("level_complete", "level", 5, null);
        analytics.SubmitEvents();
        // Asking with the same app id, example-app, returns the manager Init set up, so the events
        // listed are the ones SubmitEvents just sent.
        for (AnalyticsEvent event : MobileAnalyticsManager.getOrCreateInstance(activity, "example-app",
                Regions.US_EAST_1, null, null).getEventClient().getDeliveredEvents()) {
            System.out.println("delivered " + event.getEventType() + " " + event.getAllAttributes() + " " + event.getAllMetrics());
        }

        step("SIFFacebook: login from a token an earlier login saved, then the friends list");
        // The Graph data is set up before the login, so the session's requests find user 4 and
        // friends 5 and 6.
        GraphServer.install();
        GraphServer.setUser("4", "Cy");
        GraphServer.addFriend("5", "Di");
        GraphServer.addFriend("6", "Ed");
        // The bundle holds what a login saves: the token, an expiry 3600000 ms (one hour) ahead,
        // the source, the permissions and the refresh date. Saving it lets Authenticate(false)
        // open the session without showing a login.
        Bundle token = new Bundle();
        TokenCachingStrategy.putToken(token, "example-token");
        TokenCachingStrategy.putExpirationDate(token, new Date(System.currentTimeMillis() + 3600000));
        TokenCachingStrategy.putSource(token, AccessTokenSource.WEB_VIEW);
        TokenCachingStrategy.putPermissions(token, Arrays.asList("public_profile"));
        TokenCachingStrategy.putLastRefreshDate(token, new Date());
        new SharedPreferencesTokenCachingStrategy(activity).save(token);
        SIFFacebook facebook = activity.getFacebook();
        facebook.Authenticate(false);
        EngineLog.await("nativeOnFacebookLogIn", 5000);
        facebook.GetFriendsList();
        EngineLog.await("nativeOnFacebookFriendsListRecieved", 5000);
    }
}
