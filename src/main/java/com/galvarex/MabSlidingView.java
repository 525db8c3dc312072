/*
 * Marks itself as the activity's sliding_view, the field MabActivity.onBackPressed checks, and by
 * default hides itself when back is pressed.
 */
package com.galvarex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A full-window layer over the game. show puts it over the activity's content and makes it the
 * view that gets the back key; hide takes it away. Call both on the UI thread.
 */
public class MabSlidingView extends RelativeLayout {

	public MabSlidingView() {
		super(MabActivity.getInstance());
	}

	public void show() {
		MabActivity activity = MabActivity.getInstance();
		// Added to the content only the first time; later calls to show just make it visible and
		// raise it again.
		if (getParent() == null) {
			activity.addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		setVisibility(View.VISIBLE);
		bringToFront();
		activity.sliding_view = this;
	}

	public void hide() {
		setVisibility(View.GONE);
		MabActivity activity = MabActivity.getInstance();
		// Clears the field only if it still points here, so hiding an older view leaves a newer
		// one handling the back key.
		if (activity != null && activity.sliding_view == this) {
			activity.sliding_view = null;
		}
	}

	/**
	 * Called for the back key while this view is showing.
	 */
	protected void onBackPressed() {
		hide();
	}
}
