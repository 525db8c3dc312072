/*
 * Keeps the one live activity in a static field for the bridges and owns the render thread they
 * queue native callbacks on. Each lifecycle callback runs the framework's own handling first, then
 * goes out to the matching static Listeners list. Listeners dispatch by reflection, so a
 * registered object needs a public method with the given name that takes as many arguments as the
 * callback passes: none for the lifecycle lists, three for OnActivityResult.
 */
package com.galvarex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity the engine runs in. Bridges reach it through getInstance, queue their native
 * callbacks on its render thread, and hear its lifecycle through the static listener lists.
 */
public class MabActivity extends Activity {

	/**
	 * Objects that want one Activity callback, each with the name of its public method to call.
	 * The method gets that callback's arguments.
	 */
	public static class Listeners {
		/**
		 * objects and methods are parallel: entry i of each describes one registration, and the
		 * same pair may be added twice.
		 */
		private final List<Object> objects = new ArrayList<Object>();
		private final List<String> methods = new ArrayList<String>();

		public synchronized void add(Object object, String method) {
			objects.add(object);
			methods.add(method);
		}

		/**
		 * Removes only the first entry that matches by object identity and method name; nothing
		 * happens if none match.
		 */
		public synchronized void remove(Object object, String method) {
			for (int i = 0; i < objects.size(); i++) {
				if (objects.get(i) == object && methods.get(i).equals(method)) {
					objects.remove(i);
					methods.remove(i);
					return;
				}
			}
		}

		void call(Object... args) {
			Object[] targets;
			String[] names;
			// The lists are copied under the lock and the calls made outside it, so a listener may
			// add or remove registrations while it is being called.
			synchronized (this) {
				targets = objects.toArray();
				names = methods.toArray(new String[methods.size()]);
			}
			for (int i = 0; i < targets.length; i++) {
				try {
					// Takes the first public method with that name and argument count, without
					// comparing parameter types; a target with no such method is skipped with no
					// log line.
					for (Method m : targets[i].getClass().getMethods()) {
						if (m.getName().equals(names[i]) && m.getParameterTypes().length == args.length) {
							m.invoke(targets[i], args);
							break;
						}
					}
				} catch (Exception e) {
					MabLog.err("MabActivity: " + names[i] + " failed - " + e);
				}
			}
		}
	}

	public static final Listeners OnStart = new Listeners();
	public static final Listeners OnStop = new Listeners();
	public static final Listeners OnPause = new Listeners();
	public static final Listeners OnResume = new Listeners();
	public static final Listeners OnDestroy = new Listeners();
	public static final Listeners OnActivityResult = new Listeners();

	private static MabActivity instance = null;

	private MabRenderer renderer;
	/** The MabSlidingView showing now, which gets the back key. */
	MabSlidingView sliding_view = null;

	public static MabActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		renderer = new MabRenderer();
	}

	@Override
	protected void onStart() {
		super.onStart();
		OnStart.call();
	}

	@Override
	protected void onResume() {
		super.onResume();
		OnResume.call();
	}

	@Override
	protected void onPause() {
		super.onPause();
		OnPause.call();
	}

	@Override
	protected void onStop() {
		super.onStop();
		OnStop.call();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnDestroy.call();
		renderer.quit();
		// Cleared only if it is still this activity, so a newer one that already set itself keeps
		// its place.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		OnActivityResult.call(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (sliding_view != null) {
			sliding_view.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	public void runOnRenderThread(Runnable r) {
		renderer.queueEvent(r);
	}

	/**
	 * Hands listener the part rect of what the window shows, on the render thread.
	 */
	public void takeScreenshot(final Rect rect, final MabRenderer.ScreenshotListener listener) {
		runOnUiThread(new Runnable() {
			public void run() {
				renderer.takeScreenshot(getWindow().getDecorView(), rect, listener);
			}
		});
	}
}
