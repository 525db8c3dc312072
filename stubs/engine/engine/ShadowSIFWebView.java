/* Engine stand-in for SIFWebView's native methods: records each call in EngineLog. */
package engine;

import com.galvarex.SIFWebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(SIFWebView.class)
public class ShadowSIFWebView extends ShadowViewGroup {
    @Implementation
    protected void onLoaded(long thiz) {
        EngineLog.record("onLoaded", thiz);
    }

    @Implementation
    protected void onError(long thiz) {
        EngineLog.record("onError", thiz);
    }

    @Implementation
    protected void onClosed(long thiz) {
        EngineLog.record("onClosed", thiz);
    }
}
