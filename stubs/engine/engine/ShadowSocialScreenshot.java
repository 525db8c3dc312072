/* Engine stand-in for SocialScreenshot's native methods: records each call in EngineLog. */
package engine;

import android.graphics.Bitmap;

import com.galvarex.SocialScreenshot;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SocialScreenshot.class)
public class ShadowSocialScreenshot {
    @Implementation
    protected void OnScreenshotComplete(long thiz, Bitmap b) {
        EngineLog.record("OnScreenshotComplete", thiz, b);
    }

    @Implementation
    protected void OnScreenshotFailed(long thiz) {
        EngineLog.record("OnScreenshotFailed", thiz);
    }

    @Implementation
    protected void OnPostComplete(long thiz) {
        EngineLog.record("OnPostComplete", thiz);
    }
}
