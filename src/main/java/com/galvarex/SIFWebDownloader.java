/*
 * Downloads a URL into memory on an AsyncTask and reports the result to native code on the render
 * thread. Download parses the URL and starts a DownloadTask on the UI thread. The task reads the
 * whole body in the background, then posts either the success pair of callbacks or the error
 * callback.
 */
package com.galvarex;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SIFWebDownloader {
	/**
	 * Native handle passed to every callback; Destroy sets it to 0, so callbacks that run
	 * afterwards pass 0.
	 */
	private long thiz = 0;

	SIFWebDownloader(long _thiz) {
		thiz = _thiz;
	}

	void Destroy() {
		thiz = 0;
	}

	/**
	 * The task is started from the UI thread. A malformed URL is reported as a download error.
	 */
	void Download(final String url_string) {
		MabActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				try {
					URL url = new URL(url_string);
					new DownloadTask().execute(url);
				}
				catch (MalformedURLException _e) {
					MabActivity.getInstance().runOnRenderThread(new Runnable() {
						public void run() {
							OnDownloadError(thiz);
						}
					});
				}
			}
		});
	}

	/**
	 * Each task has its own buffer, so two downloads running at once do not mix their bytes.
	 */
	private class DownloadTask extends AsyncTask<URL, Void, Boolean> {
		private ByteArrayOutputStream output = null;

		public DownloadTask() {
			output = new ByteArrayOutputStream();
		}

		/**
		 * Only urls[0] is used. Any exception, including the IOException that HttpURLConnection
		 * throws for HTTP error statuses, marks the download as failed; bytes read before that
		 * stay in the buffer but are never sent.
		 */
		protected Boolean doInBackground(URL... urls) {
			URL url = urls[0];
			HttpURLConnection urlConnection = null;
			boolean success = true;

			try {
				urlConnection = (HttpURLConnection) url.openConnection();

				InputStream in = new BufferedInputStream(urlConnection.getInputStream());

				try {
					byte[] buffer = new byte[1024];
					int length;

					// Reads 1 KB at a time until the end of the stream; a 2500-byte body takes
					// three reads of 1024, 1024 and 452 bytes.
					while ((length = in.read(buffer)) != -1) {
						output.write(buffer, 0, length);
					}
				} finally {
					in.close();
				}
			} catch (Exception _e) {
				success = false;
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			return success;
		}

		/**
		 * Runs on the UI thread, and the result is dropped when there is no activity instance. On
		 * success, OnConnectionSuccess is called before OnDownloadComplete, which receives the
		 * full body.
		 */
		protected void onPostExecute(Boolean success) {
			if(MabActivity.getInstance() != null) {
				MabActivity.getInstance().runOnRenderThread(new Runnable() {
					public void run() {
						if (success) {
							OnConnectionSuccess(thiz);
							OnDownloadComplete(thiz, output.toByteArray());
						} else {
							OnDownloadError(thiz);
						}
					}
				});
			}
		}
	}

	private static native void OnConnectionSuccess(final long thiz);
	private static native void OnDownloadComplete(final long thiz, final byte[] data);
	private static native void OnDownloadError(final long thiz);
}
