/*
 * Checks what a launch sets up, that re-creation keeps the Facebook bridge, and that the settings
 * screen shows its preferences.
 */
package com.galvarex;

import static org.junit.Assert.*;

import android.os.Looper;
import android.preference.PreferenceScreen;

import com.galvarex.fkf2.FKF2SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Hook and its onPause are public because Listeners looks for targets among public methods
     * only.
     */
    public static class Hook {
        public int paused;
        public void onPause() { paused++; }
    }

    @Test
    public void startRunsRenderThreadFacebookAndLifecycle() throws Exception {
        ActivityController<SIFActivity> app = App.launch();
        SIFActivity activity = app.get();
        assertSame(activity, MabActivity.getInstance());
        assertNotNull(activity.getFacebook());
        final LinkedBlockingQueue<Thread> ran = new LinkedBlockingQueue<Thread>();
        activity.runOnRenderThread(new Runnable() {
            public void run() { ran.offer(Thread.currentThread()); }
        });
        Thread render = ran.poll(5, TimeUnit.SECONDS);
        assertNotNull(render);
        // Runnables given to runOnRenderThread run off the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), render);
        Hook hook = new Hook();
        MabActivity.OnPause.add(hook, "onPause");
        app.pause();
        // Exactly one call: pause dispatches OnPause once, and App.launch emptied the list
        // beforehand.
        assertEquals(1, hook.paused);
    }

    @Test
    public void recreationKeepsFacebookBridge() throws Exception {
        ActivityController<SIFActivity> app = App.launch();
        SIFFacebook facebook = app.get().getFacebook();
        // recreate builds a new SIFActivity, which must become the instance and still receive the
        // same bridge.
        app.recreate();
        assertSame(app.get(), MabActivity.getInstance());
        assertSame(facebook, app.get().getFacebook());
    }

    @Test
    public void settingsShowManifestPreferences() {
        // The title is read from the preference screen this settings activity builds.
        PreferenceScreen screen = Robolectric.setupActivity(FKF2SettingsActivity.class).getPreferenceScreen();
        assertEquals("Sound", screen.findPreference("sound").getTitle());
    }
}
