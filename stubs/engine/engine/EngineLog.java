/*
 * Stand-in for the native game engine (not part of this repo). The shadows beside this file take
 * the engine's place behind every `native` method of the bridges; each call is recorded here as
 * text, for example "OnLogin(7, true)", and printed.
 */
package engine;

import android.graphics.Bitmap;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class EngineLog {
    private static final List<String> calls = new ArrayList<String>();

    private EngineLog() {}

    public static void record(String method, Object... args) {
        StringBuilder line = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            line.append(i == 0 ? "" : ", ").append(text(args[i]));
        }
        line.append(')');
        synchronized (calls) {
            calls.add(line.toString());
        }
        System.out.println("[engine] " + line);
    }

    /** byte[] as UTF-8 text, other arrays as [a, b], a bitmap as its size. */
    private static String text(Object value) {
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        if (value instanceof Object[]) {
            return Arrays.toString((Object[]) value);
        }
        if (value instanceof Bitmap) {
            return "Bitmap " + ((Bitmap) value).getWidth() + "x" + ((Bitmap) value).getHeight();
        }
        return String.valueOf(value);
    }

    public static List<String> calls() {
        synchronized (calls) {
            return new ArrayList<String>(calls);
        }
    }

    public static void clear() {
        synchronized (calls) {
            calls.clear();
        }
    }

    /**
     * The first recorded call that starts with prefix, waiting up to timeoutMs for it while the
     * main looper runs (call it on the main thread); null when none came.
     */
    public static String await(String prefix, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (String call : calls()) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }
}
