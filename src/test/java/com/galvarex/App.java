package com.galvarex;

import com.facebook.Session;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import engine.EngineLog;

/**
 * Starts SIFActivity as Android does, after clearing what earlier tests left in static state:
 * the engine log, MabActivity's listener lists and the Facebook SDK's session statics.
 */
final class App {
    private App() {}

    static ActivityController<SIFActivity> launch() throws Exception {
        EngineLog.clear();
        for (Field list : MabActivity.class.getFields()) {
            if (list.getType() == MabActivity.Listeners.class) {
                for (String name : new String[] {"objects", "methods"}) {
                    Field f = MabActivity.Listeners.class.getDeclaredField(name);
                    f.setAccessible(true);
                    ((List<?>) f.get(list.get(null))).clear();
                }
            }
        }
        Field context = Session.class.getDeclaredField("staticContext");
        context.setAccessible(true);
        context.set(null, null);
        Session.setActiveSession(null);
        return Robolectric.buildActivity(SIFActivity.class).setup();
    }

    static SIFActivity start() throws Exception {
        return launch().get();
    }
}
