/*
 * Stand-in for Google Analytics v2's Tracker, which no registry serves. It has only the members
 * that RemoteControl calls: it logs what it is given and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	public void setSampleRate(double sampleRate) {
		Log.i(EasyTracker.TAG, "setSampleRate " + sampleRate);
	}

	public void setCampaign(String campaign) {
		Log.i(EasyTracker.TAG, "setCampaign " + campaign);
	}

	public void setReferrer(String referrer) {
		Log.i(EasyTracker.TAG, "setReferrer " + referrer);
	}
}
