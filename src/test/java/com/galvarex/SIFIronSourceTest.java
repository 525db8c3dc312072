/*
 * Robolectric tests that start SIFIronSource against the stubbed IronSource SDK and check its
 * readiness queries, its show, banner and session calls, and the native callbacks it reports to
 * the engine through EngineLog. start launches the app and initialises with id 7, which every
 * expected callback echoes. await waits up to 5 s for a call by prefix and leaves the log as it
 * is.
 */
package com.galvarex;

import android.view.View;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import engine.EngineLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SIFIronSourceTest {
    /**
     * Set by start, so the tablet test's loop always reads the instance built for the current
     * qualifiers.
     */
    private SIFIronSource ads;

    private SIFIronSource start() throws Exception {
        App.start();
        ads = new SIFIronSource(7);
        ads.Initialise("app-key", false);
        return ads;
    }

    /**
     * Unlike a take-style helper, this does not clear the log, so a second wait for an already
     * logged call returns at once unless the test clears the log first, as interstitial does.
     */
    private String await(String call) {
        return EngineLog.await(call, 5000);
    }

    /**
     * The reward callback is checked in the full call list after awaiting the close, because it is
     * expected to have been logged by then.
     */
    @Test
    public void rewardedVideo() throws Exception {
        start();
        assertEquals("nativeVideoReady(7, true)", await("nativeVideoReady"));
        assertTrue(ads.IsVideoReady("main"));
        ads.ShowVideo("main");
        assertEquals("nativeVideoClosed(7)", await("nativeVideoClosed"));
        assertTrue(EngineLog.calls().contains("nativeRewardReceived(7)"));
    }

    /**
     * After one show the interstitial is no longer ready. A second show while it is unready is
     * still expected to end in nativeInterstitialClosed.
     */
    @Test
    public void interstitial() throws Exception {
        start().PreloadInterstitial();
        assertEquals("nativeInterstitialReady(7, true)", await("nativeInterstitialReady"));
        assertTrue(ads.IsInterstitialReady("main"));
        ads.ShowInterstitial("main");
        assertEquals("nativeInterstitialClosed(7)", await("nativeInterstitialClosed"));
        assertFalse(ads.IsInterstitialReady("main"));
        // Drops the first close, so the next await can only match the second one.
        EngineLog.clear();
        ads.ShowInterstitial("main");
        assertEquals("nativeInterstitialClosed(7)", await("nativeInterstitialClosed"));
    }

    /**
     * completeOffer credits 25 in the stubbed SDK, and GetUpdatedPoints is expected to report them
     * as the reward. closeOfferwall triggers the closed callback and clears IsOfferwallShowing.
     */
    @Test
    public void offerwall() throws Exception {
        start();
        assertEquals("nativeOfferwallAvailable(7, true)", await("nativeOfferwallAvailable"));
        assertTrue(ads.IsOfferwallAvailable("main"));
        ads.ShowOfferwall("main");
        assertEquals("nativeOfferwallShown(7)", await("nativeOfferwallShown"));
        assertTrue(ads.IsOfferwallShowing());
        IronSource.completeOffer(25);
        ads.GetUpdatedPoints();
        assertEquals("nativeOfferwallRewardReceived(7, 25)", await("nativeOfferwallRewardReceived"));
        IronSource.closeOfferwall();
        assertEquals("nativeOfferwallClosed(7)", await("nativeOfferwallClosed"));
        assertFalse(ads.IsOfferwallShowing());
    }

    /**
     * On xxhdpi (scale 3) a 50 dp phone banner is 150 px, both as the child's layout height and as
     * GetBannerHeight. Removal empties linear_layout. StartSession sets the SDK's resumed activity
     * to the current activity, and EndSession clears it.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void banner() throws Exception {
        start().AddBannerToView();
        assertEquals("nativeOnBannerAdLoaded(7, true)", await("nativeOnBannerAdLoaded"));
        assertTrue(ads.IsBannerAdAvailable());
        View banner = ads.linear_layout.getChildAt(0);
        assertTrue(banner instanceof IronSourceBannerLayout);
        assertEquals(150, banner.getLayoutParams().height);
        assertEquals(150, ads.GetBannerHeight(), 0);
        ads.RemoveBannerFromView();
        assertEquals(0, ads.linear_layout.getChildCount());
        ads.StartSession();
        assertSame(MabActivity.getInstance(), IronSource.getResumedActivity());
        ads.EndSession();
        assertNull(IronSource.getResumedActivity());
    }

    /** A large screen over 120 dpi is a tablet with a 90 dp banner; dp round to the nearest px. */
    @Test
    public void bannerHeightFollowsTabletRuleAndRounds() throws Exception {
        // Worked values: large-hdpi has scale 1.5, so 90 dp gives 135. large-ldpi is 120 dpi,
        // which is not over 120, so it gets 50 dp × 0.75 = 37.5, rounded to 38. 420dpi has scale
        // 2.625, so 50 dp gives 131.25, rounded to 131.
        String[] qualifiers = {"large-hdpi", "large-ldpi", "420dpi"};
        int[] heights = {135, 38, 131};
        for (int i = 0; i < qualifiers.length; i++) {
            RuntimeEnvironment.setQualifiers(qualifiers[i]);
            // start runs again for each qualifier, so a fresh instance and banner are built under
            // the new configuration.
            start().AddBannerToView();
            assertEquals(qualifiers[i], heights[i], ads.linear_layout.getChildAt(0).getLayoutParams().height);
            assertEquals(qualifiers[i], heights[i], ads.GetBannerHeight(), 0);
        }
    }

    /**
     * Only the named placement is capped; "free" stays ready for both video and interstitial.
     */
    @Test
    public void cappedPlacementsAreNotReady() throws Exception {
        IronSource.capPlacement("capped");
        start().PreloadInterstitial();
        // Both ready callbacks are awaited first, so false for "capped" comes from the cap and not
        // from loading still being in progress.
        await("nativeVideoReady");
        await("nativeInterstitialReady");
        assertFalse(ads.IsVideoReady("capped"));
        assertFalse(ads.IsInterstitialReady("capped"));
        assertTrue(ads.IsVideoReady("free"));
        assertTrue(ads.IsInterstitialReady("free"));
    }
}
