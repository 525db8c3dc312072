/*
 * Robolectric tests for SocialScreenshot with id 11: capturing a screen region into the
 * MediaStore, and sharing a post through a "Share with..." dialog that lists installed share
 * targets plus a Facebook feed entry. target installs fake apps with ACTION_SEND filters for text
 * and images. share opens the dialog. started runs main-looper work and returns the next started
 * intent. posts counts OnPostComplete calls after the render thread settles.
 */
package com.galvarex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SearchRecentSuggestionsProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import engine.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class SocialScreenshotTest {
    SIFActivity activity;
    SocialScreenshot shot = new SocialScreenshot(11);
    /**
     * Holds the post: its url, a generic message and a Twitter message. A per-app key such as
     * instagram_message replaces the generic text for that app.
     */
    Bundle post = new Bundle();

    @Before
    public void start() throws Exception {
        activity = App.start();
        post.putString("url", "https://example.com/game");
        post.putString("generic_message", "Play with me");
        post.putString("twitter_message", "Tweet");
    }

    /** Installs an app with a share activity for text and images. */
    void target(String pkg) throws Exception {
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(share);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(share, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(share, new IntentFilter(Intent.ACTION_SEND, "image/*"));
    }

    /** Shares post (with a Facebook feed) and returns the "Share with..." dialog. */
    AlertDialog share() {
        // The empty third bundle is the Facebook feed. The last test shows that a null feed, like
        // a null post, opens no dialog.
        shot.sharePost(post, null, new Bundle());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share with...", shadowOf(dialog).getTitle());
        return dialog;
    }

    /** OnPostComplete calls, once the render thread ran all queued so far. */
    int posts() throws Exception {
        // Fails the test if the render thread does not settle, rather than counting too early.
        assertTrue(App.settle());
        return Collections.frequency(EngineLog.calls(), "OnPostComplete(11)");
    }

    Intent started() {
        // Idling first lets a start that was posted to the main looper happen before the intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void captureSavesToMediaStoreOrFails() throws Exception {
        // Row 1 of external images is expected to be where the capture is stored. The registered
        // stream collects the bytes written there.
        Uri image = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(image, saved);
        shot.captureScreenshot(10, 20, 30, 40);
        // The region is given as 10, 20, 30, 40, and a 30x40 bitmap is expected, so the last two
        // numbers are the size.
        assertEquals("OnScreenshotComplete(11, Bitmap 30x40)", EngineLog.await("OnScreenshot", 5000));
        assertTrue(saved.size() > 0);
        target("com.example.mail");
        // Sharing after a capture sends the stored image as an image/jpeg stream to the chosen
        // target.
        shadowOf(share()).clickOnItem(0);
        Intent sent = started();
        assertEquals("image/jpeg", sent.getType());
        assertEquals(image, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // a media store that refuses to store
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new SearchRecentSuggestionsProvider() {
            public Uri insert(Uri uri, ContentValues values) { throw new SecurityException("no storage"); }
        });
        EngineLog.clear();
        shot.captureScreenshot(10, 20, 30, 40);
        assertEquals("OnScreenshotFailed(11)", EngineLog.await("OnScreenshot", 5000));
    }

    /**
     * One installed target gives two items: the target, then Facebook. Picking Facebook starts the
     * Facebook login activity. Picking the target sends the generic message to its Share activity.
     * After both picks, exactly one OnPostComplete is expected.
     */
    @Test
    public void shareStartsChosenTargetOrFacebookFeed() throws Exception {
        target("com.example.mail");
        AlertDialog dialog = share();
        assertEquals(2, dialog.getListView().getCount());
        ListView list = dialog.getListView();
        assertEquals("Facebook", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.share_intent_list_item_label)).getText().toString());
        shadowOf(dialog).clickOnItem(1);
        assertEquals("com.facebook.LoginActivity", started().getComponent().getClassName());
        shadowOf(dialog).clickOnItem(0);
        Intent sent = started();
        assertEquals("com.example.mail.Share", sent.getComponent().getClassName());
        assertEquals("Play with me", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, posts());
    }

    /**
     * With the Facebook, Instagram and Twitter apps installed there are three items and no
     * separate Facebook entry. Instagram and Twitter each get their own message, and the Facebook
     * app's item still starts the Facebook login. A null post or a null feed opens no new dialog,
     * and the total count of OnPostComplete is two.
     */
    @Test
    public void messageOverridesFacebookTargetAndNothingToShare() throws Exception {
        for (String app : new String[] {"com.facebook.katana", "com.instagram.android", "com.twitter.android"}) {
            target(app);
        }
        post.putString("instagram_message", "Gram");
        AlertDialog dialog = share();
        assertEquals(3, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(1);
        assertEquals("Gram", started().getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(dialog).clickOnItem(2);
        assertEquals("Tweet", started().getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(dialog).clickOnItem(0);
        assertEquals("com.facebook.LoginActivity", started().getComponent().getClassName());

        shot.sharePost(null, null, new Bundle());
        shot.sharePost(post, null, null);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, posts());
    }
}
