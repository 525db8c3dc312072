/* Engine stand-in for SIFIronSource's native methods: records each call in EngineLog. */
package engine;

import com.galvarex.SIFIronSource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SIFIronSource.class)
public class ShadowSIFIronSource {
    @Implementation
    protected static void nativeVideoReady(long thiz, boolean arg0) {
        EngineLog.record("nativeVideoReady", thiz, arg0);
    }

    @Implementation
    protected static void nativeInterstitialReady(long thiz, boolean arg0) {
        EngineLog.record("nativeInterstitialReady", thiz, arg0);
    }

    @Implementation
    protected static void nativeRewardReceived(long thiz) {
        EngineLog.record("nativeRewardReceived", thiz);
    }

    @Implementation
    protected static void nativeInterstitialClosed(long thiz) {
        EngineLog.record("nativeInterstitialClosed", thiz);
    }

    @Implementation
    protected static void nativeVideoClosed(long thiz) {
        EngineLog.record("nativeVideoClosed", thiz);
    }

    @Implementation
    protected static void nativeOfferwallAvailable(long thiz, boolean arg0) {
        EngineLog.record("nativeOfferwallAvailable", thiz, arg0);
    }

    @Implementation
    protected static void nativeOfferwallClosed(long thiz) {
        EngineLog.record("nativeOfferwallClosed", thiz);
    }

    @Implementation
    protected static void nativeOfferwallRewardReceived(long thiz, int arg0) {
        EngineLog.record("nativeOfferwallRewardReceived", thiz, arg0);
    }

    @Implementation
    protected static void nativeOfferwallShown(long thiz) {
        EngineLog.record("nativeOfferwallShown", thiz);
    }

    @Implementation
    protected static void nativeOnBannerAdLoaded(long thiz, boolean arg0) {
        EngineLog.record("nativeOnBannerAdLoaded", thiz, arg0);
    }
}
