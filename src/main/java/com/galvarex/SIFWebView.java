/*
 * Shows web pages in a sliding panel, a WebView with a close button in its top-left corner, and
 * reports page loads, load errors and closing to native code through the render thread. The
 * constructor builds the views on the UI thread. LoadUrl records current_url, and SIFWebViewClient
 * uses it to tell the requested page apart from links the user follows, which it hands to other
 * apps. is_loading is set by LoadUrl and cleared when a page finishes.
 */
package com.galvarex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class SIFWebView extends MabSlidingView {

	private MabActivity activity;
	private long thiz;
	private WebView web_view;
	/**
	 * True from construction and after each LoadUrl until a page finishes; it is cleared on the
	 * render thread.
	 */
	private boolean is_loading = true;
	/**
	 * Set on the UI thread by LoadUrl; the client compares URLs with it to decide whether a page
	 * loads in place and whether a load error reaches native code.
	 */
	private String current_url;

    /**
     * Returns before the views exist; they are built in a UI-thread runnable, so runnables that
     * LoadUrl or Destroy post later find web_view set.
     */
    public SIFWebView(long _thiz) {
		thiz = _thiz;

		activity = MabActivity.getInstance();

		activity.runOnUiThread(new Runnable(){
    		public void run() {

				web_view = new WebView(activity);
				web_view.setWebViewClient(new SIFWebViewClient());
				web_view.setBackgroundColor(Color.WHITE);

				RelativeLayout.LayoutParams web_view_layout_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				addView(web_view, web_view_layout_params);

				// Stays 0 if the meta-data key is missing, and a missing metaData bundle throws
				// the NullPointerException caught below; with 0 the button gets no background
				// image.
				int close_icon_resource_id = 0;

				//Load the resource id from the manifest, and ignore any errors
				try {
					ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
					close_icon_resource_id = ai.metaData.getInt("com.galvarex.WEB_VIEW_CLOSE_ICON");
				}
				catch(PackageManager.NameNotFoundException e) {
					MabLog.msg("Failed to load meta-data, NameNotFound: " + e.getMessage());
				}
				catch(NullPointerException e) {
					MabLog.msg("Failed to load meta-data, NullPointer: " + e.getMessage());
				}

				Button button = new Button(activity);
				button.setBackgroundResource(close_icon_resource_id);
				// Closing takes the same path as the back button: hide the panel, then send
				// onClosed on the render thread.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MabLog.msg("SIFWebView close button clicked");
						hide();
						activity.runOnRenderThread(new Runnable() {
							public void run() {
								onClosed(thiz);
							}
						});
					}
				});

				button.setPadding(2, 2, 2, 2);

				//The icon size scales with screen density
				float density = activity.getResources().getDisplayMetrics().density;
				// A 50dp square, rounded half up: density 1.5 gives 75.5, which truncates to 75
				// pixels, and density 3.0 gives 150.
				int px_width = (int)(50.0f * density + 0.5f);
				RelativeLayout.LayoutParams button_layout_params = new RelativeLayout.LayoutParams(px_width, px_width);
				button_layout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				button_layout_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				addView(button, button_layout_params);

				WebSettings web_view_settings = web_view.getSettings();
				// JavaScript is enabled for loaded pages, and text without a declared charset is
				// decoded as UTF-8.
				web_view_settings.setJavaScriptEnabled(true);
				web_view_settings.setDefaultTextEncodingName("UTF-8");
			}
		});
	}

	/**
	 * Hides the view, then removes and destroys the WebView on the UI thread, which ends its loads
	 * and their callbacks. Runnables posted before that still pass thiz.
	 */
	public void Destroy() {
		hide();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(web_view != null) {
					removeView(web_view);
					web_view.destroy();
				}
				// With the field cleared, later LoadUrl runnables skip the load.
				web_view = null;
			}
		});
	}

	public void LoadUrl(final String url) {
		MabLog.msg("SIFWebView.LoadUrl(" + url + ")");

		// Set on the caller's thread before the load is posted, so IsLoading reports true at once.
		is_loading = true;

		activity.runOnUiThread(new Runnable() {
			public void run() {
				// current_url is updated before loadUrl, even when web_view is gone, so the client
				// treats this URL as the requested page.
				current_url = url;

				if(web_view != null) {
					web_view.loadUrl(url);
				}
			}
		});
	}

	private class SIFWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MabLog.msg("SIFWebView Load " + url);

			//If this is not the current url, then it must be due to a link being followed
			if(!url.equals(current_url)) {
				MabLog.msg("SIFWebView Following link");
				// The link goes to whichever app handles ACTION_VIEW; if no app does, it is only
				// logged and is still not loaded here.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					MabActivity.getInstance().startActivity(i);
				}
				catch(ActivityNotFoundException e) {
					MabLog.msg("SIFWebView no app opens " + url);
				}
				return true;
			}

			return false;
		}

		/**
		 * A server redirect of the page loads in place; any other request is decided by its URL.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return !request.isRedirect() && shouldOverrideUrlLoading(view, request.getUrl().toString());
		}

		/**
		 * Every failure shows its description as a toast, but only a failure of the page requested
		 * through LoadUrl reaches native code.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			MabLog.msg("SIFWebView Error loading " + failingUrl);

			if(MabActivity.getInstance() != null && description != null) {

				Toast toast = Toast.makeText(MabActivity.getInstance(), description, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			//If this our current web page
			if(current_url.equals(failingUrl)) {
				//Inform the render thread of our failure
				activity.runOnRenderThread(new Runnable() {
					public void run() {
						onError(thiz);
					}
				});
			}
		}

		/**
		 * Fires for any page that finishes, not only current_url, and is_loading is cleared on the
		 * render thread together with onLoaded.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			MabLog.msg("SIFWebView(" + current_url + ") page loaded");
			activity.runOnRenderThread(new Runnable() {
				public void run() {
					is_loading = false;
					onLoaded(thiz);
				}
			});
		}
	}

	/**
	 * show() and hide() come from MabSlidingView and are run on the UI thread here.
	 */
	public void Show() {
		MabLog.msg("SIFWebView.Show");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				show();
			}
		});
	}

	public void Hide() {
		MabLog.msg("SIFWebView.Hide");
		MabActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				hide();
			}
		});
	}

	public boolean IsLoading() {
		return is_loading;
	}

	/**
	 * Back closes the panel the same way as the close button: hide, then onClosed on the render
	 * thread.
	 */
	@Override
	protected void onBackPressed() {
		hide();
		activity.runOnRenderThread(new Runnable() {
			public void run() {
				onClosed(thiz);
			}
		});
	}

	/**
	 * Native instance methods, each given the handle from the constructor.
	 */
	private native void onLoaded(final long thiz);
	private native void onError(final long thiz);
	private native void onClosed(final long thiz);
}
