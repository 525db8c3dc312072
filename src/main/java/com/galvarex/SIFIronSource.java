/*
 * Connects the ironSource mediation SDK to native code for rewarded video, interstitial, offerwall
 * and banner ads. Initialise registers the listeners, starts the SDK and adds a full-screen
 * LinearLayout overlay that later holds the banner. Calls from native code go straight to the SDK.
 * SDK events arrive on the listener fields, update the availability flags, and reach the native
 * static methods through the activity's runOnRenderThread, each with the current thiz handle. The
 * availability checks combine those flags with the SDK's placement capping, and view work is
 * posted with runOnUiThread.
 */
package com.galvarex;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.EBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class SIFIronSource {

    private String app_id;
    private boolean testing = false;
    /**
     * Set when the offerwall opens and cleared when it closes; IsOfferwallShowing returns it.
     */
    private boolean offerwall_showing;

    /**
     * Static copies of the last values sent to native code; the notifier runnables read these
     * fields when they run, not the arguments they were posted with.
     */
    private static boolean videoReady = false;
    private static boolean interstitialReady = false;
    private static boolean offerwallAvailable = false;
    /**
     * Per-instance availability as last reported by the SDK listeners; IsVideoReady and
     * IsInterstitialReady combine it with placement capping.
     */
    private boolean video_available;
    private boolean interstitial_available;

    //banner
    boolean banner_available;
    /**
     * Non-null only between AddBannerToView and RemoveBannerFromView, and read or written only
     * inside UI-thread runnables.
     */
    private IronSourceBannerLayout banner_layout = null;
    /**
     * Package-visible so LinearLayoutRefresher can reach it; created on the UI thread by
     * Initialise and null until then.
     */
    LinearLayout linear_layout = null;
    /**
     * Cached by Initialise from IsTablet; AddBannerToView uses it to choose the banner size.
     */
    private boolean tablet = false;

    /**
     * Native handle passed as the first argument of every native callback; Destroy sets it to 0.
     * It is package-visible for BannerLoadedNotifier.
     */
    long thiz;

    private MabActivity activity;

    /**
     * Stores the handle and the activity singleton and clears the flags; the SDK itself is not
     * touched until Initialise.
     */
    public SIFIronSource(long _thiz) {
        MabLog.msg("SIFIronSource - Created");

        thiz = _thiz;
        activity = MabActivity.getInstance();
        video_available = false;
        interstitial_available = false;
        offerwallAvailable = false;
        banner_available = false;
    }

    /**
     * Must run before the banner methods, because they use linear_layout and the cached tablet
     * flag.
     */
    public void Initialise(final String _app_id, final boolean _testing) {
        MabLog.msg("SIFIronSource - Initialised");

        app_id = _app_id;
        testing = _testing;
        tablet = IsTablet();

        // A RuntimeException from SDK setup is only logged, and the overlay layout below is still
        // created.
        try {
            // In testing mode, adapter debug output is turned on before init and the SDK's
            // integration check runs after it.
            if (testing) {
                IronSource.setAdaptersDebug(true);
            }

            SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

            // The listeners are registered before init, so they are in place when the SDK starts
            // reporting events.
            IronSource.setOfferwallListener(offerwallListener);
            IronSource.setInterstitialListener(interstitialListener);
            IronSource.setRewardedVideoListener(rewardedVideoListener);

            // All four ad units are started with the one app id.
            IronSource.init(activity, _app_id, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.OFFERWALL, IronSource.AD_UNIT.BANNER);

            if (testing) {
                IntegrationHelper.validateIntegration(activity);
            }
        } catch (RuntimeException _e) {
            MabLog.msg("SIFIronSource - Constructor, Exception thrown: " + _e.getLocalizedMessage());
        }

        // The overlay fills the window and places its children at top centre, so a banner added at
        // index 0 sits at the top middle of the screen.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                linear_layout = new LinearLayout(activity);
                linear_layout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                activity.getWindow().addContentView(linear_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });


    }

    /**
     * Only clears the handle; the SDK listeners stay registered, and callbacks that run later pass
     * 0 to native code.
     */
    public void Destroy() {
        thiz = 0;
    }

    /**
     * Forwards the activity's resume to the SDK; EndSession forwards the matching pause.
     */
    public void StartSession() {
        IronSource.onResume(activity);
    }

    public void EndSession() {
        IronSource.onPause(activity);
    }

    /**
     * Starts an interstitial load; interstitialListener receives the outcome, updates
     * interstitial_available and notifies native code.
     */
    public void PreloadInterstitial() {
        IronSource.loadInterstitial();
    }

    /**
     * True only when the SDK last reported a video as available and the placement is not capped,
     * e.g. available but capped gives false.
     */
    public boolean IsVideoReady(final String placement) {
        MabLog.msg("SIFIronSource.java - IsVideoReady : " + video_available);
        return video_available && !IronSource.isRewardedVideoPlacementCapped(placement);
    }

    /**
     * Same rule as IsVideoReady for interstitials: false after a failed load or while the
     * placement is capped.
     */
    public boolean IsInterstitialReady(final String placement) {
        MabLog.msg("SIFIronSource.java - IsInterstitialReady : " + interstitial_available);
        return interstitial_available && !IronSource.isInterstitialPlacementCapped(placement);
    }

    /**
     * Returns true once the request reaches the SDK; whether the video actually played is reported
     * later through rewardedVideoListener.
     */
    public boolean ShowVideo(final String id) {
        IronSource.showRewardedVideo(id);
        return true;
    }

    /**
     * As with ShowVideo, true only means the request was made; a failed show comes back through
     * onInterstitialAdShowFailed.
     */
    public boolean ShowInterstitial(final String id) {
        IronSource.showInterstitial(id);
        return true;
    }

    /**
     * Ignores the id and returns the static flag set by the last offerwall availability event.
     */
    public boolean IsOfferwallAvailable(final String id) {
        return offerwallAvailable;
    }

    public boolean ShowOfferwall(final String id) {
        IronSource.showOfferwall(id);
        return true;
    }

    public boolean IsOfferwallShowing() {
        return offerwall_showing;
    }

    /**
     * Asks the SDK for offerwall credits; any result arrives through offerwallListener, where a
     * failed request does nothing.
     */
    public void GetUpdatedPoints() {
        IronSource.getOfferwallCredits();
    }

    public boolean IsBannerAdAvailable() {
        return banner_available;
    }

    public boolean LoadBanner(String placement) {
        return true;
    }

    /**
     * Creates the banner on the UI thread, puts it first in the overlay and starts loading it;
     * bannerListener receives the load result. It needs linear_layout from Initialise.
     */
    public void AddBannerToView() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Phones get a 50dp-high standard banner and tablets a 90dp-high TABLET banner; at
                // density 2.0 these are 100 and 180 pixels high.
                EBannerSize size = EBannerSize.BANNER;
                int width = convertToPixels(320);
                int height = convertToPixels(50);

                DisplayMetrics dm = MabActivity.getInstance().getResources().getDisplayMetrics();
                if (tablet) {
                    width = dm.widthPixels;
                    height = convertToPixels(90);
                    size = EBannerSize.TABLET;
                }

                banner_layout = IronSource.createBanner(activity, size);
                banner_layout.setBannerListener(bannerListener);
                banner_layout.setVisibility(View.VISIBLE);

                // Only the height is fixed; the width wraps the banner's content.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height, Gravity.TOP);
                banner_layout.setLayoutParams(layoutParams);
                // Index 0 places the banner before any other child of the overlay, so it sits at
                // the top.
                linear_layout.addView(banner_layout, 0, layoutParams);

                linear_layout.requestLayout();

                MabLog.msg("SIFIronSource - Ad view created");

                IronSource.loadBanner(banner_layout, "");

                MabLog.msg("SIFIronSource - LoadBanner called");
            }
        });

        MabLog.msg("SIFIronSource - AddBannerToView");

    }

    /**
     * Detaches and destroys the banner on the UI thread, then clears banner_layout, so a repeat
     * call does nothing and AddBannerToView can build a new banner. banner_available is left
     * unchanged.
     */
    public void RemoveBannerFromView() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (banner_layout != null) {
                    linear_layout.removeView(banner_layout);
                    IronSource.destroyBanner(banner_layout);
                    banner_layout = null;
                }
            }
        });

        MabLog.msg("SIFIronSource - RemoveBannerFromView");
    }

    /**
     * Runs the tablet check again instead of using the cached field, and returns 50dp or 90dp in
     * pixels, e.g. 150 or 270 at density 3.0.
     */
    public float GetBannerHeight() {
        return (IsTablet()) ? convertToPixels(90) : convertToPixels(50);
    }

    /**
     * A device counts as a tablet when its screen size class is large or bigger and its density is
     * above 120 dpi; with no activity instance the result is false.
     */
    private boolean IsTablet() {
        boolean isTablet;
        if (MabActivity.getInstance() != null) {
            // Masking screenLayout keeps only the size class, so the values large and xlarge both
            // compare as at least SCREENLAYOUT_SIZE_LARGE.
            int deviceSize = MabActivity.getInstance().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            MabLog.msg("SIFIronSource - IsTablet() - deviceSize: " + deviceSize + " Configuration.SCREENLAYOUT_SIZE_LARGE: " + Configuration.SCREENLAYOUT_SIZE_LARGE);

            isTablet = deviceSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;

            if (isTablet) {
                DisplayMetrics dm = MabActivity.getInstance().getResources().getDisplayMetrics();
                MabLog.msg("SIFIronSource - IsTablet() - DisplayMetrics.densityDpi: " + dm.densityDpi);
                isTablet = (dm.densityDpi > 120);
            }

            MabLog.msg("SIFIronSource - IsTablet() - isTablet: " + isTablet);
        } else {
            MabLog.msg("SIFIronSource - IsTablet() - called before MabActivity instanciated");
            isTablet = false;
        }
        return isTablet;
    }

    /**
     * Converts density-independent units to whole pixels, rounding to the nearest: at density 1.5,
     * 50 gives 75 and 90 gives 135.
     */
    private int convertToPixels(int size) {
        Resources r = activity.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        return Math.round(size * metrics.density);
    }

    /**
     * Maps SDK video events to native callbacks; the opened, started and ended events are ignored.
     */
    private RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoAdClosed() {
            OnVideoClosed();
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean b) {
            // The flag is stored before native code is notified, so IsVideoReady agrees with what
            // native code has been told.
            video_available = b;
            OnVideoReady(video_available);
        }

        @Override
        public void onRewardedVideoAdStarted() {

        }

        @Override
        public void onRewardedVideoAdEnded() {

        }

        // The reward is reported without the placement details, and the close arrives separately
        // through onRewardedVideoAdClosed.
        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            OnRewardReceived();
        }

        // A failed show reaches native code as a close, the same event as a normal dismissal.
        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            OnVideoClosed();
        }
    };

    /**
     * Each of these On methods hands one event to the render thread. thiz is read when the
     * runnable runs, so after Destroy the native side receives 0.
     */
    public void OnRewardReceived() {
        activity.runOnRenderThread(new Runnable() {
            public void run() {
                nativeRewardReceived(thiz);
            }
        });
    }

    public void OnVideoClosed() {
        activity.runOnRenderThread(new Runnable() {
            public void run() {
                nativeVideoClosed(thiz);
            }
        });
    }

    public void OnInterstitialClosed() {
        activity.runOnRenderThread(new Runnable() {
            public void run() {
                nativeInterstitialClosed(thiz);
            }
        });
    }

    /**
     * The value goes into the static field first and the runnable reads that field, so if two
     * changes arrive before it runs, both report the later value.
     */
    public void OnVideoReady(boolean video_ready) {
        videoReady = video_ready;
        activity.runOnRenderThread(new Runnable() {
            public void run() {
                nativeVideoReady(thiz, videoReady);
            }
        });
    }

    public void OnInterstitialReady(boolean interstitial_ready) {
        interstitialReady = interstitial_ready;
        activity.runOnRenderThread(new Runnable() {
            public void run() {
                nativeInterstitialReady(thiz, interstitialReady);
            }
        });
    }

    public void OnOfferwallAvailable(boolean available) {
        offerwallAvailable = available;
        activity.runOnRenderThread(new Runnable() {
            public void run() {
                nativeOfferwallAvailable(thiz, offerwallAvailable);
            }
        });
    }

    public void OnOfferWallClosed() {
        activity.runOnRenderThread(new Runnable() {
            public void run() {
                nativeOfferwallClosed(thiz);
            }
        });
    }

    public void OnOfferwallRewardReceived(final int amount) {
        activity.runOnRenderThread(new Runnable() {
            public void run() {
                nativeOfferwallRewardReceived(thiz, amount);
            }
        });
    }

    public void OnOfferwallShown() {
        activity.runOnRenderThread(new Runnable() {
            public void run() {
                nativeOfferwallShown(thiz);
            }
        });
    }

    /**
     * Updates banner_available, then reports it to native code on the render thread and lays out
     * the overlay again on the UI thread, using the two helper runnables.
     */
    public void OnBannerAdLoaded(boolean available) {
        banner_available = available;
        activity.runOnRenderThread(new BannerLoadedNotifier(this));
        activity.runOnUiThread(new LinearLayoutRefresher(this));
    }

    /**
     * Tracks whether the offerwall is on screen and forwards availability, shown, closed and
     * credit events to native code.
     */
    private OfferwallListener offerwallListener = new OfferwallListener() {
        @Override
        public void onOfferwallAvailable(boolean isAvailable) {
            OnOfferwallAvailable(isAvailable);
        }

        @Override
        public void onOfferwallOpened() {
            offerwall_showing = true;
            OnOfferwallShown();
        }

        // A failed show is reported as a close, and offerwall_showing is not changed here.
        @Override
        public void onOfferwallShowFailed(IronSourceError ironSourceError) {
            OnOfferWallClosed();
        }

        // Forwards only this event's credit, not the running total, and returns true to
        // acknowledge it to the SDK.
        @Override
        public boolean onOfferwallAdCredited(int credit, int total, boolean totalWasCredited) {
            OnOfferwallRewardReceived(credit);
            return true;
        }

        @Override
        public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {

        }

        @Override
        public void onOfferwallClosed() {
            offerwall_showing = false;
            OnOfferWallClosed();
        }
    };

    /**
     * Keeps interstitial_available in step with load results and reports readiness and closes to
     * native code.
     */
    private InterstitialListener interstitialListener = new InterstitialListener() {
        /**
         * Invoked when Interstitial Ad is ready to be shown after load function was called.
         */
        @Override
        public void onInterstitialAdReady() {
            interstitial_available = true;
            OnInterstitialReady(interstitial_available);
        }

        /**
         * invoked when there is no Interstitial Ad available after calling load function.
         *
         * @param ironSourceError - A IronSourceError Object which represents the reason of 'loadInterstitial' failure.
         */
        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            interstitial_available = false;
            OnInterstitialReady(interstitial_available);
        }

        /**
         * Invoked when the Interstitial Ad Unit is opened
         */
        @Override
        public void onInterstitialAdOpened() {

        }

        /*
         * Invoked when the ad is closed and the user goes back to the application screen.
         */
        @Override
        public void onInterstitialAdClosed() {
            // After a close, the flag is read back from the SDK instead of being set to false, and
            // native code receives only the close event, not a new readiness value.
            interstitial_available = IronSource.isInterstitialReady();
            OnInterstitialClosed();
        }

        /**
         * Invoked when the ad was opened and shown successfully.
         */
        @Override
        public void onInterstitialAdShowSucceeded() {

        }

        /**
         * Invoked when the ad fails to show.
         *
         * @param ironSourceError - A IronSourceError Object which represents the reason of showInterstitial failure.
         */
        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            // A failed show is handled exactly like a close.
            interstitial_available = IronSource.isInterstitialReady();
            OnInterstitialClosed();
        }

        /*
         * Invoked when end user clicked on the interstitial ad
         */
        @Override
        public void onInterstitialAdClicked() {

        }
    };

    /**
     * Native callbacks; each one takes the handle given to the constructor as its first argument.
     */
    private native static void nativeVideoReady(final long thiz, final boolean video_ready);

    private native static void nativeInterstitialReady(final long thiz, final boolean interstitial_ready);

    private native static void nativeRewardReceived(final long thiz);

    private native static void nativeInterstitialClosed(final long thiz);

    private native static void nativeVideoClosed(final long thiz);

    private native static void nativeOfferwallAvailable(final long thiz, final boolean available);

    private native static void nativeOfferwallClosed(final long thiz);

    private native static void nativeOfferwallRewardReceived(final long thiz, final int amount);

    private native static void nativeOfferwallShown(final long thiz);

    /**
     * Package-visible, unlike the other native methods, so BannerLoadedNotifier can call it.
     */
    static native void nativeOnBannerAdLoaded(final long thiz, final boolean available);


    //Banner listener
    BannerListener bannerListener = new BannerListener() {
        // Both banner load outcomes go through OnBannerAdLoaded; a failure logs the SDK's message
        // and reports false.
        @Override
        public void onBannerAdLoaded() {
            OnBannerAdLoaded(true);
        }

        @Override
        public void onBannerAdLoadFailed(IronSourceError error) {
            MabLog.msg("SIFIronSource banner error: " + error.getErrorMessage());
            OnBannerAdLoaded(false);
        }

        @Override
        public void onBannerAdClicked() {
        }

        @Override
        public void onBannerAdScreenPresented() {

        }

        @Override
        public void onBannerAdScreenDismissed() {

        }

        @Override
        public void onBannerAdLeftApplication() {

        }
    };
}
