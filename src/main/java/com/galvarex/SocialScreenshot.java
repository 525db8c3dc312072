/*
 * Captures a screen region into a bitmap, saves it to the device media store and offers it through
 * a share chooser built from the apps that accept a send intent. Each step is reported to native
 * callbacks keyed by the handle given to the constructor. captureScreenshot hands a
 * ScreenshotTaken listener to the activity, and its Done method fills the captured_image and
 * image_url fields that sharePost later reads. A screenshot is attached to a post only after a
 * capture has been saved. The chooser is built on the UI thread, while every native callback runs
 * on the render thread.
 */
package com.galvarex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class SocialScreenshot 
{
	/**
	 * Listener given to takeScreenshot; it stores results on the SocialScreenshot passed in, while
	 * thiz and the native calls resolve through the enclosing instance.
	 */
	private class ScreenshotTaken implements MabRenderer.ScreenshotListener
	{
		SocialScreenshot parent;
		
		public ScreenshotTaken( SocialScreenshot parent )
		{
			this.parent = parent;
		}
		
		public void Done( final Bitmap b )
		{
			// Stored before saving, so the bitmap is kept even when the insert below throws.
			parent.captured_image = b;
			try
			{
				MabLog.msg(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath());
				// Builds a file path from the path part of the media content URI and creates those
				// directories if they are absent.
				File content_path = new File( MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath() );
				if ( !content_path.isDirectory() )
				{
					content_path.mkdirs();
				}
				
				// insertImage returns the stored image's URI as a string, titled and described
				// "screenshot"; it can return null without throwing, and then sharePost attaches
				// no image even though OnScreenshotComplete still runs.
				parent.image_url = MediaStore.Images.Media.insertImage( MabActivity.getInstance().getContentResolver(), b, "screenshot", "screenshot" );
			}
			catch ( Exception e )
			{
				MabLog.msg( "Failed to save screenshot" );
				parent.image_url = null;
				
				MabActivity.getInstance().runOnRenderThread(new Runnable()
		    	{
		    		public void run()
		    		{
		    			OnScreenshotFailed( thiz );
		    		}
				});
				
				// Returning here keeps the completion callback from also firing after a failure.
				return;
			}
			
			MabLog.msg( "Screenshot saved" );

			MabActivity.getInstance().runOnRenderThread(new Runnable()
			{
				public void run()
				{
					OnScreenshotComplete( thiz, b );
				}
			});
		}
	}
	
	public void captureScreenshot( int x, int y, int w, int h )
	{
		// Rect takes right and bottom edges, so width and height are added to the origin: x=10,
		// w=100 gives left 10, right 110.
		MabActivity.getInstance().takeScreenshot( new Rect( x, y, x + w, y + h ),  new ScreenshotTaken( this ) );
	}
	
	/**
	 * share_object must be a Bundle with "url", "generic_message" and "title", and may hold
	 * "twitter_message" or "instagram_message"; fb_story, when given, is cast to
	 * SIFFacebookOGStory. With no Bundle, or with both Facebook arguments null, only a log line is
	 * written.
	 */
	public void sharePost( Object share_object, final Object fb_story, final Object fb_feed_backup )
	{
		MabLog.msg( "SocialScreenshot.sharePost" );
		if ( share_object != null && ( fb_story != null || fb_feed_backup != null ) )
		{
			final Bundle b = ( Bundle ) share_object;
			String url = b.getString( "url" );
			final Intent share = new Intent( Intent.ACTION_SEND, Uri.parse( url ) );
			// Share targets match on the MIME type; setType also clears the url data.
			share.setType( "text/plain" );
			share.putExtra( Intent.EXTRA_TEXT, b.getString( "generic_message" ) );
			share.putExtra( Intent.EXTRA_SUBJECT, b.getString( "title" ) );
			final MabActivity context = MabActivity.getInstance();
			
			// Both fields must be set; the image switches the type to image/jpeg, so the chooser
			// then lists apps that accept an image stream.
			if ( image_url != null && captured_image != null )
			{
				MabLog.msg( "SocialScreenshot.sharePost - inserting screenshot image " + captured_image );
				share.setType("image/jpeg");
				share.putExtra(Intent.EXTRA_STREAM, Uri.parse(image_url));
				
				if ( fb_story != null )
				{
					( ( SIFFacebookOGStory ) fb_story ).setImage( captured_image );
				}
			}
			
			context.runOnUiThread( new Runnable()
			{
				public void run()
				{
					MabLog.msg( "SocialScreenshot.sharePost - building activity chooser" );
					// holds ResolveInfo entries and, optionally, the FACEBOOK_ITEM marker
					final List activities = context.getPackageManager().queryIntentActivities( share, 0 );
					// The marker entry is appended only when no installed target's package name
					// contains "facebook", so a feed post is still offered.
					if ( fb_feed_backup != null )
					{
						boolean has_facebook = false;
						for ( int i = 0; i < activities.size(); i++ )
						{
							ResolveInfo info = ( ResolveInfo ) activities.get( i );
							if ( info.activityInfo.packageName.contains( "facebook" ) )
							{
								has_facebook = true;
								break;
							}
						}
						
						if ( !has_facebook )
						{
							activities.add( FACEBOOK_ITEM );
						}
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder( context );
					builder.setTitle( "Share with..." );
					
					MabLog.msg( "SocialScreenshot.sharePost - create adapter" );
					try
					{
						// The adapter gets an array copy in list order, so a dialog position
						// indexes the same entry.
						final ShareIntentListAdapter adapter = new ShareIntentListAdapter( context, activities.toArray() );
						
						builder.setAdapter( adapter, new DialogInterface.OnClickListener()
						{
							public void onClick( DialogInterface dialog, int which )
							{
								Object item = adapter.getItem( which );
								if ( item instanceof String )
								{
									// Reference comparison works because the very FACEBOOK_ITEM
									// object was added to the list.
									if ( item == FACEBOOK_ITEM )
									{
										SIFFacebook fb = ( ( SIFActivity ) MabActivity.getInstance() ).getFacebook();
										fb.PostToFeed( fb_feed_backup );
										return;
									}
								}
								else if ( item instanceof ResolveInfo )
								{
									// launch intent
									ResolveInfo info = ( ResolveInfo ) item;
									// A Facebook target posts the story when it can, else the
									// backup feed; with neither, it falls through and launches the
									// intent like any other app.
									if ( info.activityInfo.packageName.contains( "facebook" ) )
									{
										MabLog.msg( "SocialScreenshot.sharePost - clicked on facebook" );
										
										SIFFacebook fb = ( ( SIFActivity ) MabActivity.getInstance() ).getFacebook();
										
										if ( fb_story != null && fb.CanShareStory() )
										{
											fb.PostStoryToFeed( fb_story );
											return;
										}
										
										if ( fb_feed_backup != null )
										{
											fb.PostToFeed( fb_feed_backup );
											return;
										}
									}
									
									if ( info.activityInfo.packageName.contains( "twitter" ) && b.containsKey( "twitter_message" ) )
  									{
  										MabLog.msg( "SocialScreenshot.sharePost - clicked on twitter" );
  										share.putExtra( Intent.EXTRA_TEXT, b.getString( "twitter_message" ) );
  									}
  									
  									if ( info.activityInfo.packageName.contains( "instagram" ) && b.containsKey( "instagram_message" ) )
  									{
  										MabLog.msg( "SocialScreenshot.sharePost - clicked on instagram" );
  										share.putExtra( Intent.EXTRA_TEXT, b.getString( "instagram_message" ) );
  									}
									
									// Targets the chosen activity directly instead of letting the
									// system resolve the intent again.
									share.setClassName( info.activityInfo.packageName, info.activityInfo.name );
									context.startActivity( share );
								}
							
								// The Facebook branches return before this, so OnPostComplete is
								// reported only for picks that reach this point.
								context.runOnRenderThread( new Runnable()
								{
									public void run()
									{
										OnPostComplete( thiz );
									}
								} );
							}
						} );
						
						AlertDialog alert = builder.create();
						alert.show();
					}
					catch ( Exception e )
					{
						e.printStackTrace();
					}
				}
			} );
		}
		else
		{
			// fail, nothing to share!
			MabLog.msg( "SocialScreenshot.sharePost - no sharable content" );
		}

	}

	/**
	 * These start at -1 and are used as the row layout and view ids, so they need real resource
	 * ids before a chooser is shown.
	 */
	public static int SHARE_INTENT_LIST_ITEM_ID = -1;
	public static int SHARE_INTENT_LIST_ITEM_LABEL_ID = -1;
	public static int SHARE_INTENT_LIST_ITEM_LOGO_ID = -1;
	public static int SHARE_INTENT_LIST_FACEBOOK_LOGO = -1;
	
	/**
	 * Marker compared by reference, not by content, in both the adapter and the click handler.
	 */
	private static String FACEBOOK_ITEM = "facebook_feed";
	
	private class ShareIntentListAdapter extends ArrayAdapter
	{
		Activity context;
		Object[] items;

		public ShareIntentListAdapter( Activity context, Object[] items) 
		{
			super( context, SHARE_INTENT_LIST_ITEM_ID, items );
			this.context = context;
			this.items = items;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) 
		{
			LayoutInflater inflater = context.getLayoutInflater();
			// A new row is inflated on every call; convertView is not reused.
			View row = inflater.inflate( SHARE_INTENT_LIST_ITEM_ID, null);
			
			TextView label_view = (TextView) row.findViewById( SHARE_INTENT_LIST_ITEM_LABEL_ID );
			ImageView image_view = (ImageView) row.findViewById( SHARE_INTENT_LIST_ITEM_LOGO_ID );

			Object item = items[pos];
			if ( item instanceof String )
			{
				if ( item == FACEBOOK_ITEM )
				{
					label_view.setText( "Facebook" );
					image_view.setImageDrawable( context.getResources().getDrawable( SHARE_INTENT_LIST_FACEBOOK_LOGO ) );
				}
			}
			else if ( item instanceof ResolveInfo )
			{
				ResolveInfo info = ( ResolveInfo ) item;
				label_view.setText( info.activityInfo.applicationInfo.loadLabel( context.getPackageManager() ).toString() );
				image_view.setImageDrawable( info.activityInfo.applicationInfo.loadIcon( context.getPackageManager() ) );
			}

			return row;
		}
	}
	
	/**
	 * thiz is handed back unchanged to every native callback.
	 */
	public SocialScreenshot( long thiz )
	{
		this.thiz = thiz;
	}

	private long thiz;
	private Rect rect = null;
	private Bitmap captured_image = null;
	private native void OnScreenshotComplete( long thiz, Bitmap b );
	private native void OnScreenshotFailed( long thiz );
	private String image_url = null;
	private native void OnPostComplete( long thiz );
}
