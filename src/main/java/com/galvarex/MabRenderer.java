/*
 * One HandlerThread runs the posted Runnables one at a time, in the order they were posted.
 */
package com.galvarex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

/**
 * The engine's render thread. Work for the engine is queued on it, and screenshots are handed to
 * their listeners on it.
 */
public class MabRenderer {
	/**
	 * Receives a screenshot on the render thread.
	 */
	public interface ScreenshotListener {
		void Done(Bitmap b);
	}

	private final HandlerThread thread;
	private final Handler handler;

	public MabRenderer() {
		// The thread must be started before getLooper, which returns null for a thread that has
		// not started.
		thread = new HandlerThread("MabRenderThread");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public void queueEvent(Runnable r) {
		handler.post(r);
	}

	/**
	 * Work already queued still runs; anything queued later is dropped.
	 */
	public void quit() {
		thread.quitSafely();
	}

	/**
	 * Draws view into a bitmap and cuts out rect, clipped to the view. Call on the UI thread; the
	 * listener gets the bitmap on the render thread.
	 */
	public void takeScreenshot(View view, Rect rect, final ScreenshotListener listener) {
		Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(frame));
		// intersect narrows the caller's rect in place: (-10, 0, 50, 50) on a 40x40 view becomes
		// (0, 0, 40, 40).
		rect.intersect(0, 0, frame.getWidth(), frame.getHeight());
		// The cut-out is made here on the UI thread, so the listener receives a finished bitmap
		// rather than drawing work.
		final Bitmap shot = Bitmap.createBitmap(frame, rect.left, rect.top, rect.width(), rect.height());
		queueEvent(new Runnable() {
			public void run() {
				listener.Done(shot);
			}
		});
	}
}
