/*
 * Stand-in for the IronSource mediation SDK and its ad network. Every answer goes to the registered
 * listener on the main looper. init makes rewarded video and offerwall available, loadInterstitial
 * readies one interstitial, a show opens, rewards (video) and closes, and a show with nothing ready
 * or a capped placement fails. What only a user or the network's dashboard does, the run does
 * through the members at the end.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class IronSource {
    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO, OFFERWALL, BANNER }

    private static final Set<AD_UNIT> units = new HashSet<AD_UNIT>();
    /**
     * One set serves every ad unit, and a name stays in it for the whole run, whereas IronSource
     * placements belong to one ad unit and a frequency cap lifts when its period ends.
     */
    private static final Set<String> capped = new HashSet<String>();
    private static RewardedVideoListener videoListener;
    private static InterstitialListener interstitialListener;
    private static OfferwallListener offerwallListener;
    private static boolean interstitialReady;
    private static boolean offerwallShowing;
    private static int credits;
    private static int totalCredits;
    private static Activity resumed;

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The stand-in network has no adapters to debug. */
    public static void setAdaptersDebug(boolean enabled) {
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        videoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        units.clear();
        units.addAll(Arrays.asList(adUnits));
        interstitialReady = false;
        offerwallShowing = false;
        final RewardedVideoListener video = videoListener;
        final OfferwallListener offerwall = offerwallListener;
        post(new Runnable() {
            public void run() {
                if (video != null && units.contains(AD_UNIT.REWARDED_VIDEO)) {
                    video.onRewardedVideoAvailabilityChanged(true);
                }
                if (offerwall != null && units.contains(AD_UNIT.OFFERWALL)) {
                    offerwall.onOfferwallAvailable(true);
                }
            }
        });
    }

    public static void onResume(Activity activity) {
        resumed = activity;
    }

    public static void onPause(Activity activity) {
        resumed = null;
    }

    public static boolean isRewardedVideoPlacementCapped(String placement) {
        return capped.contains(placement);
    }

    public static boolean isInterstitialPlacementCapped(String placement) {
        return capped.contains(placement);
    }

    public static void showRewardedVideo(String placement) {
        final RewardedVideoListener l = videoListener;
        final boolean shows = units.contains(AD_UNIT.REWARDED_VIDEO) && !capped.contains(placement);
        post(new Runnable() {
            public void run() {
                if (shows) {
                    // Always opens, rewards, then closes in that order, and availability never
                    // turns false; on IronSource the reward may arrive after the close, and
                    // availability drops while the next video loads.
                    l.onRewardedVideoAdOpened();
                    l.onRewardedVideoAdRewarded(new Placement());
                    l.onRewardedVideoAdClosed();
                } else {
                    l.onRewardedVideoAdShowFailed(new IronSourceError("No video to show"));
                }
            }
        });
    }

    public static void loadInterstitial() {
        final InterstitialListener l = interstitialListener;
        interstitialReady = units.contains(AD_UNIT.INTERSTITIAL);
        final boolean ready = interstitialReady;
        post(new Runnable() {
            public void run() {
                if (ready) {
                    l.onInterstitialAdReady();
                } else {
                    l.onInterstitialAdLoadFailed(new IronSourceError("Interstitial not initialised"));
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial(String placement) {
        final InterstitialListener l = interstitialListener;
        final boolean shows = interstitialReady && !capped.contains(placement);
        if (shows) {
            interstitialReady = false;
        }
        post(new Runnable() {
            public void run() {
                if (shows) {
                    l.onInterstitialAdOpened();
                    l.onInterstitialAdShowSucceeded();
                    l.onInterstitialAdClosed();
                } else {
                    l.onInterstitialAdShowFailed(new IronSourceError("No interstitial ready"));
                }
            }
        });
    }

    public static void showOfferwall(String placement) {
        final OfferwallListener l = offerwallListener;
        final boolean shows = units.contains(AD_UNIT.OFFERWALL) && !offerwallShowing;
        offerwallShowing |= shows;
        post(new Runnable() {
            public void run() {
                if (shows) {
                    l.onOfferwallOpened();
                } else {
                    l.onOfferwallShowFailed(new IronSourceError("Offerwall not available"));
                }
            }
        });
    }

    /** Hands the credits earned since the last taken ones to the listener (client-side callbacks only). */
    public static void getOfferwallCredits() {
        final OfferwallListener l = offerwallListener;
        post(new Runnable() {
            public void run() {
                if (!SupersonicConfig.getConfigObj().getClientSideCallbacks()) {
                    l.onGetOfferwallCreditsFailed(new IronSourceError("Credits go server to server"));
                } else if (credits > 0 && l.onOfferwallAdCredited(credits, totalCredits, false)) {
                    credits = 0;
                }
            }
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, EBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /** Fills the banner with an ad of its size; the listener set on it at that time hears of it. */
    public static void loadBanner(final IronSourceBannerLayout banner, String placement) {
        post(new Runnable() {
            public void run() {
                if (banner.listener == null) {
                    return;
                }
                if (units.contains(AD_UNIT.BANNER)) {
                    banner.fill();
                    banner.listener.onBannerAdLoaded();
                } else {
                    banner.listener.onBannerAdLoadFailed(new IronSourceError("Banner not initialised"));
                }
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.removeAllViews();
        banner.listener = null;
    }

    // What the run does in the place of the user or the network's dashboard.

    /** The user finishes an offer worth these credits; the next getOfferwallCredits hands them over. */
    public static void completeOffer(int earned) {
        credits += earned;
        totalCredits += earned;
    }

    /** The user closes the offerwall. */
    public static void closeOfferwall() {
        if (offerwallShowing) {
            offerwallShowing = false;
            final OfferwallListener l = offerwallListener;
            post(new Runnable() {
                public void run() {
                    l.onOfferwallClosed();
                }
            });
        }
    }

    /** Caps a placement, as a frequency cap on the dashboard does. */
    public static void capPlacement(String placement) {
        capped.add(placement);
    }

    /** The activity last given to onResume, or null after onPause. */
    public static Activity getResumedActivity() {
        return resumed;
    }
}
