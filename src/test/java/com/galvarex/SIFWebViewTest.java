package com.galvarex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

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
        web = (WebView) view.getChildAt(0);
        client = shadowOf(web).getWebViewClient();
    }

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
        assertFalse(activity.isFinishing());
        assertNotNull(EngineLog.await("onClosed(9)", 5000));

        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/more"));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/more", link.getDataString());
    }

    @Test
    public void onlyCurrentPageReportsErrorsAndLoadsInPlace() {
        client.onReceivedError(web, -2, "other down", "https://example.com/ad");
        client.onReceivedError(web, -2, null, PAGE);
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(client.shouldOverrideUrlLoading(web, PAGE));
        assertNull(shadowOf(activity).getNextStartedActivity());
        client.onPageFinished(web, PAGE);
        EngineLog.await("onLoaded", 5000);
        assertEquals(Arrays.asList("onError(9)", "onLoaded(9)"), EngineLog.calls());
    }
}
