/*
 * Robolectric tests for SIFWebView with id 9, opened by the @Before on a fixed page. The tests
 * call the view's WebViewClient callbacks directly in place of the WebView, and check loading
 * state, visibility, toasts, started intents, destruction and the onLoaded, onError and onClosed
 * engine calls. The view holds the WebView as child 0 and a close control as child 1.
 */
package com.galvarex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import engine.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class SIFWebViewTest {
    static final String PAGE = "https://example.com/news";
    SIFActivity activity;
    SIFWebView view;
    WebView web;
    WebViewClient client;

    @Before
    public void open() throws Exception {
        activity = App.start();
        view = new SIFWebView(9);
        view.LoadUrl(PAGE);
        // The client is taken from the shadow so its callbacks can be invoked by hand.
        web = (WebView) view.getChildAt(0);
        client = shadowOf(web).getWebViewClient();
    }

    /**
     * Loading lasts until onPageFinished, which reports onLoaded. An error on the current page
     * shows its description as a toast and reports onError. Both the close control and back hide
     * the view and report onClosed.
     */
    @Test
    public void loadShowErrorCloseAndFollowLinks() {
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertTrue(view.IsLoading());
        client.onPageFinished(web, PAGE);
        assertEquals("onLoaded(9)", EngineLog.await("onLoaded", 5000));
        assertFalse(view.IsLoading());

        view.Show();
        assertTrue(view.isShown());
        view.Hide();
        assertFalse(view.isShown());

        client.onReceivedError(web, -2, "net down", PAGE);
        assertEquals("net down", ShadowToast.getTextOfLatestToast());
        assertNotNull(EngineLog.await("onError(9)", 5000));

        view.Show();
        view.getChildAt(1).performClick();
        assertFalse(view.isShown());
        assertNotNull(EngineLog.await("onClosed(9)", 5000));
        EngineLog.clear();
        view.Show();
        activity.onBackPressed();
        assertFalse(view.isShown());
        // Back is consumed by the shown view, so the activity does not finish.
        assertFalse(activity.isFinishing());
        assertNotNull(EngineLog.await("onClosed(9)", 5000));

        // Other URLs open outside with ACTION_VIEW and return true.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/more"));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/more", link.getDataString());
        // With checkActivities(true), starting an intent that nothing resolves throws, so the true
        // result for an unknown scheme shows that the failure is caught.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "nosuchapp://open"));

        // Destroy is expected both to destroy the WebView and to detach it from the view.
        view.Destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertNull(web.getParent());
    }

    /** A main-frame request for url, as WebView makes one for a redirect or a followed link. */
    static WebResourceRequest request(final String url, final boolean redirect) {
        // hasGesture is the inverse of redirect, so each request looks clearly like either a
        // redirect or a followed link.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return redirect; }
            public boolean hasGesture() { return !redirect; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.<String, String>emptyMap(); }
        };
    }

    /**
     * An error for another URL is ignored. An error for the current page is reported even with a
     * null description, giving one toast and one onError. The page itself and a redirect to it
     * with a trailing slash load in place and start nothing, while a followed link opens outside.
     */
    @Test
    public void onlyCurrentPageReportsErrorsAndLoadsInPlace() {
        client.onReceivedError(web, -2, "other down", "https://example.com/ad");
        client.onReceivedError(web, -2, null, PAGE);
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(client.shouldOverrideUrlLoading(web, PAGE));
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://example.com/news/", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://example.com/more", false)));
        assertEquals("https://example.com/more", shadowOf(activity).getNextStartedActivity().getDataString());
        client.onPageFinished(web, PAGE);
        EngineLog.await("onLoaded", 5000);
        assertEquals(Arrays.asList("onError(9)", "onLoaded(9)"), EngineLog.calls());
    }
}
