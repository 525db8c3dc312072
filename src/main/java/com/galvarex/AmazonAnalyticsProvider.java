/*
 * Sends app analytics to Amazon Mobile Analytics. Init stores the Cognito settings, builds a
 * credentials provider and a MobileAnalyticsManager for the US_EAST_1 region, then opens a
 * session. Every later call first checks that mAnalytics is non-null, so nothing is recorded if
 * setup failed. StartSession and EndSession share the mInSession flag, which keeps session resume
 * and pause calls paired. The event methods turn their arguments into numeric metrics or string
 * attributes and record the event on the shared event client.
 */
package com.galvarex;

import android.os.Bundle;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsConfig;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization.AmazonMonetizationEventBuilder;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization.GooglePlayMonetizationEventBuilder;
import com.amazonaws.regions.Regions;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonAnalyticsProvider implements AnalyticsProvider
{
	private MabActivity mActivity;
	private MobileAnalyticsManager mAnalytics;
	private String mAppId;
	private String mAwsAccountId;
	private String mCognitoIdentityPool;
	private String mUnauthenticatedRole;
	private String mAuthenticatedRole;
	/**
	 * True between a resumeSession and the next pauseSession, so calling StartSession twice
	 * resumes once and calling EndSession without a session does nothing.
	 */
	private boolean mInSession;

	/**
	 * If creating the manager throws InitializationException, the error is logged and mAnalytics
	 * stays null, so the session and event methods below do nothing.
	 */
	public void Init(String awsAccountId, String apiId, String cognitoIdentityPool, String unauthRole, String authRole)
	{
		mActivity = MabActivity.getInstance();
		mAppId = apiId;
		mAwsAccountId = awsAccountId;
		mCognitoIdentityPool = cognitoIdentityPool;
		mUnauthenticatedRole = unauthRole;
		mAuthenticatedRole = authRole;
		mInSession = false;

		// In debug builds the com.amazonaws logger is raised to ALL so the SDK's own logging
		// becomes visible.
		if (MabDefines.DEBUG) {
			Logger.getLogger("com.amazonaws").setLevel(Level.ALL);
		}
	    
        try
        {        	
            CognitoCachingCredentialsProvider cognitoProvider = new CognitoCachingCredentialsProvider(
            							 mActivity.getApplicationContext(),
						                 mAwsAccountId, 
						                 mCognitoIdentityPool, 
						                 mUnauthenticatedRole,
						                 mAuthenticatedRole,
						                 Regions.US_EAST_1);
            
            // Default configuration: no options are changed before the manager is created.
            AnalyticsConfig options = new AnalyticsConfig();
            
            mAnalytics = MobileAnalyticsManager.getOrCreateInstance(
					            mActivity.getApplicationContext(),
					            mAppId,
					            Regions.US_EAST_1,
					            cognitoProvider,
					            options);

        }
        catch(final InitializationException exception)
        {
        	MabLog.err("Failed to initialize Amazon Mobile Analytics - " + exception.toString());
        }

		// The session starts even when initialization failed, but StartSession then returns at
		// once because mAnalytics is null.
		StartSession();
	}

	@Override
	public void StartSession()
	{
		if (this.mAnalytics != null && !this.mInSession) {
			this.mInSession = true;
			this.mAnalytics.getSessionClient().resumeSession();
		}
	}
	
	@Override
	public void EndSession()
	{
		if (this.mAnalytics != null && this.mInSession) {
			this.mInSession = false;
			this.mAnalytics.getSessionClient().pauseSession();
			// Queued events are submitted right after the pause, so closing a session also sends
			// what it recorded.
			this.mAnalytics.getEventClient().submitEvents();
		}
	}

	public void SubmitEvents()
	{
		// Submitting is skipped outside a session, so events recorded after EndSession wait until
		// a later EndSession or SubmitEvents.
		if (this.mAnalytics != null && this.mInSession) {
			this.mAnalytics.getEventClient().submitEvents();
		}
	}
	
	
	@Override
	public void Event(String event_name, String optional_category)
	{
		// The optional_category argument is not used by this provider or by the other Event
		// methods.
		if (this.mAnalytics == null) return;
		AnalyticsEvent analyticsEvent = mAnalytics.getEventClient().createEvent(event_name);
		mAnalytics.getEventClient().recordEvent(analyticsEvent);
	}
	
	@Override
	public void EventWithIntArg(String eventName, String argName, int val, String optional_category)
	{
		if (this.mAnalytics == null) return;
		// The int becomes a double metric; for example val 7 is recorded as 7.0 under argName.
		AnalyticsEvent analyticsEvent = mAnalytics.getEventClient().createEvent(eventName).withMetric(argName,(double) val);
		mAnalytics.getEventClient().recordEvent(analyticsEvent);
	}	
	
	@Override
	public void EventWithFloatArg(String eventName, String argName, float val, String optional_category)
	{
		if (this.mAnalytics == null) return;
		AnalyticsEvent analyticsEvent = mAnalytics.getEventClient().createEvent(eventName).withMetric(argName,(double) val);
		mAnalytics.getEventClient().recordEvent(analyticsEvent);
	}	
	
	@Override
	public void EventWithStringArg(String eventName, String argName, String val, String optional_category)
	{
		if (this.mAnalytics == null) return;
		AnalyticsEvent analyticsEvent = mAnalytics.getEventClient().createEvent(eventName).withAttribute(argName,val);
		mAnalytics.getEventClient().recordEvent(analyticsEvent);
	}	
	
	public void EventWithBundle(String eventName, Object ex)
	{
		if (this.mAnalytics == null) return;
		AnalyticsEvent analyticsEvent = mAnalytics.getEventClient().createEvent(eventName);
		
		// The caller must pass a Bundle; any other type throws ClassCastException here.
		Bundle bundle = (Bundle) ex;
		
		Iterator<String> it = bundle.keySet().iterator();
		
		while (it.hasNext())
		{
			String key = it.next();
			
			Object value = bundle.get(key);
			
			// Numeric values become metrics, everything else an attribute
			if (value instanceof Integer) {
				analyticsEvent.addMetric(key, (double) ((Integer)value).intValue());
			} else if (value instanceof Float) {
				analyticsEvent.addMetric(key, (double) ((Float)value).floatValue());
			} else if (value instanceof Double) {
				analyticsEvent.addMetric(key, ((Double)value).doubleValue());
			} else {
				// Only Integer, Float and Double become metrics, so a Long 5L is stored as the
				// attribute "5". A null value becomes the string "null".
				analyticsEvent.addAttribute(key, String.valueOf(value));
			}
		}
		mAnalytics.getEventClient().recordEvent(analyticsEvent);
	}
	
	@Override
	public void EventWithJSONArg(String eventName, JSONObject ex, String optional_category)
	{
		if (this.mAnalytics == null) return;
		AnalyticsEvent analyticsEvent = mAnalytics.getEventClient().createEvent(eventName);
		
		// Each key is handled on its own, so one failing key does not stop the others from being
		// added.
		Iterator<String> it = ex.keys();
		
		while (it.hasNext())
		{
			String key = it.next();
			try {
				Object value = ex.get(key);
			
				// Large JSON integers may be held as Long, and those fall through to the attribute
				// branch as text.
				if (value instanceof Integer) {
					analyticsEvent.addMetric(key, (double) ((Integer)value).intValue());
				} else if (value instanceof Float) {
					analyticsEvent.addMetric(key, (double) ((Float)value).floatValue());
				} else if (value instanceof Double) {
					analyticsEvent.addMetric(key, ((Double)value).doubleValue());
				} else {
					analyticsEvent.addAttribute(key, value.toString());
				}
				
			} catch (JSONException e) {
				// The key that failed is logged and left out of the event; the event is still
				// recorded with the remaining keys.
				MabLog.err("Unexpected error while converting JSON in AmazonAnalyticsProvider.EventWithJSONArg() - " + e.toString());
			}
			
		}
		mAnalytics.getEventClient().recordEvent(analyticsEvent);
	}
	
	public void GooglePlayMonetizationEvent(String productId, String formatedPrice , String transactionId)
	{
		if (this.mAnalytics == null) return;
		final EventClient eventClient = this.mAnalytics.getEventClient();
		
		GooglePlayMonetizationEventBuilder eventBuilder = GooglePlayMonetizationEventBuilder.create(eventClient);
		
		AnalyticsEvent event = eventBuilder
								  .withProductId(productId)
							      .withFormattedItemPrice(formatedPrice)
							      .withTransactionId(transactionId)
							      .withQuantity(1.0)
							      .build();
		
		// A null result from build() is dropped without logging, so no monetization event is
		// recorded for it.
		if(event != null)
		{
		    eventClient.recordEvent(event);
		}
	}
	
	
	public void AmazonStoreMonetizationEvent(String productId, String formatedPrice)
	{
		if (this.mAnalytics == null) return;
		final EventClient eventClient = this.mAnalytics.getEventClient();
		
		AmazonMonetizationEventBuilder eventBuilder = AmazonMonetizationEventBuilder.create(eventClient);
		
		// Unlike the Google Play event, only the product id and formatted price are set; no
		// transaction id or quantity is set.
		AnalyticsEvent event = eventBuilder
									   .withProductId(productId)
									   .withFormattedItemPrice(formatedPrice)
									   .build();
									   
		
		if(event != null)
		{
		    eventClient.recordEvent(event);
		}
	
	}
	
}
