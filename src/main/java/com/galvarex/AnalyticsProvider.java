/*
 * Sessions bracket the events a back end records. Each event call takes a name, at most one typed
 * argument, and a category that callers may pass as null.
 */
package com.galvarex;

import org.json.JSONObject;

/**
 * An analytics back end the engine reports sessions and events to.
 */
public interface AnalyticsProvider
{
	void StartSession();
	void EndSession();
	void Event(String event_name, String optional_category);
	void EventWithIntArg(String eventName, String argName, int val, String optional_category);
	void EventWithFloatArg(String eventName, String argName, float val, String optional_category);
	void EventWithStringArg(String eventName, String argName, String val, String optional_category);
	void EventWithJSONArg(String eventName, JSONObject ex, String optional_category);
}
