// Stand-in for the Google Analytics v1 SDK tracker (not served by any registry): it records what it
// is given in memory and, on dispatch, writes each recorded item to the log (tag
// "GoogleAnalyticsTracker") instead of sending it.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	static final String TAG = "GoogleAnalyticsTracker";

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	/** Items not yet dispatched, in the order they were given. */
	private final List<String> pending = new ArrayList<String>();

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * The context is ignored here, where the real tracker uses it to keep hits in a database on
	 * the device.
	 */
	public synchronized void startNewSession(String accountId, Context context) {
		pending.add("session " + accountId);
	}

	public synchronized void trackPageView(String pageUrl) {
		pending.add("pageview " + pageUrl);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		pending.add("event " + category + "/" + action + "/" + label + "/" + value);
	}

	public synchronized void setCustomVar(int index, String name, String value) {
		pending.add("customvar " + index + " " + name + "=" + value);
	}

	/** Logs every pending item, one line each, and forgets them. */
	public synchronized void dispatch() {
		for (String item : pending) {
			Log.i(TAG, item);
		}
		pending.clear();
	}

	public synchronized void stopSession() {
		Log.i(TAG, "stopsession");
	}
}
