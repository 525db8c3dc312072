/*
 * launch and start both reset the static state before building the activity. settle lets queued
 * work finish, first on the main looper and then on the render thread.
 */
package com.galvarex;

import android.os.Looper;

import com.facebook.Session;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import engine.EngineLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts SIFActivity as Android does, after clearing what earlier tests left in static state:
 * the engine log, MabActivity's listener lists and the Facebook SDK's session statics.
 */
final class App {
    private App() {}

    static ActivityController<SIFActivity> launch() throws Exception {
        // Closing the last test's session may still send its callbacks: let them out first.
        Session.setActiveSession(null);
        settle();
        EngineLog.clear();
        // Every public field of type Listeners is emptied through its private lists, because
        // Listeners offers only a per-entry remove.
        for (Field list : MabActivity.class.getFields()) {
            if (list.getType() == MabActivity.Listeners.class) {
                for (String name : new String[] {"objects", "methods"}) {
                    Field f = MabActivity.Listeners.class.getDeclaredField(name);
                    f.setAccessible(true);
                    ((List<?>) f.get(list.get(null))).clear();
                }
            }
        }
        // Session's staticContext is set to null so the SDK does not keep the previous test's
        // context.
        Field context = Session.class.getDeclaredField("staticContext");
        context.setAccessible(true);
        context.set(null, null);
        // setup takes the activity through create, start and resume, as a launch does.
        return Robolectric.buildActivity(SIFActivity.class).setup();
    }

    static SIFActivity start() throws Exception {
        return launch().get();
    }

    /**
     * Runs the main looper, then waits for the render thread to run what it was given; false if
     * it did not within 5 s. Does nothing more with no activity.
     */
    static boolean settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        MabActivity activity = MabActivity.getInstance();
        if (activity == null) {
            return true;
        }
        final CountDownLatch done = new CountDownLatch(1);
        // The render thread runs its queue in order, so by the time this Runnable counts down,
        // everything queued before it has run.
        activity.runOnRenderThread(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        return done.await(5, TimeUnit.SECONDS);
    }
}
