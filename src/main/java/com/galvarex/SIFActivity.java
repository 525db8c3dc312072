/*
 * Sets SocialScreenshot's layout and view ids, then keeps one SIFFacebook across re-creation. Each
 * lifecycle call reaches the bridge after MabActivity's own handling, so the static listeners hear
 * it first. On destroy, the render thread has already been told to quit and the instance has been
 * cleared by the time facebook.onDestroy runs.
 */
package com.galvarex;

import android.content.Intent;
import android.os.Bundle;

/**
 * The game's launcher activity. It owns the Facebook bridge, which is kept when the activity is
 * re-created and then handed the new activity through its onCreate.
 */
public class SIFActivity extends MabActivity {

	private SIFFacebook facebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SocialScreenshot.SHARE_INTENT_LIST_ITEM_ID = R.layout.share_intent_list_item;
		SocialScreenshot.SHARE_INTENT_LIST_ITEM_LABEL_ID = R.id.share_intent_list_item_label;
		SocialScreenshot.SHARE_INTENT_LIST_ITEM_LOGO_ID = R.id.share_intent_list_item_logo;
		SocialScreenshot.SHARE_INTENT_LIST_FACEBOOK_LOGO = R.drawable.facebook_logo;

		// Null on a first launch; after a configuration change it is the bridge that
		// onRetainNonConfigurationInstance returned.
		facebook = (SIFFacebook) getLastNonConfigurationInstance();
		if (facebook == null) {
			facebook = new SIFFacebook(this, savedInstanceState);
		} else {
			// The kept bridge is rebound to this activity and given the saved state instead of
			// being built again.
			facebook.onCreate(this, savedInstanceState);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return facebook;
	}

	public SIFFacebook getFacebook() {
		return facebook;
	}

	@Override
	protected void onResume() {
		super.onResume();
		facebook.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		facebook.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		facebook.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		facebook.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		facebook.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebook.onActivityResult(requestCode, resultCode, data);
	}
}
