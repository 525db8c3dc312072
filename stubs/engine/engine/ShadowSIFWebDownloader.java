/* Engine stand-in for SIFWebDownloader's native methods: records each call in EngineLog. */
package engine;

import com.galvarex.SIFWebDownloader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SIFWebDownloader.class)
public class ShadowSIFWebDownloader {
    @Implementation
    protected static void OnConnectionSuccess(long thiz) {
        EngineLog.record("OnConnectionSuccess", thiz);
    }

    @Implementation
    protected static void OnDownloadComplete(long thiz, byte[] data) {
        EngineLog.record("OnDownloadComplete", thiz, data);
    }

    @Implementation
    protected static void OnDownloadError(long thiz) {
        EngineLog.record("OnDownloadError", thiz);
    }
}
