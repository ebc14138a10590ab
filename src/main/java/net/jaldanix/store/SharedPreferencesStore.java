/*
 * Wraps one SharedPreferences object behind a lazily created singleton and reads and writes two
 * keys through it: a boolean flag that defaults to false and a string that defaults to empty. Each
 * setter commits synchronously.
 */
package net.jaldanix.store;

import android.content.SharedPreferences;

public class SharedPreferencesStore {

	private static SharedPreferencesStore store;
	
	private SharedPreferences prefs;
	
	private String TAG_IPADDRESS = "IPADDRESS";
	private String TAG_FIRST = "FIRST";
	
	private SharedPreferencesStore(SharedPreferences prefs) {
		this.prefs = prefs;
	}
	
	/**
	 * Only the prefs from the first call are kept; arguments to later calls are ignored.
	 */
	public static SharedPreferencesStore getInstance(SharedPreferences prefs) {
		if(store == null) {
			store = new SharedPreferencesStore(prefs);
		}
		
		return store;
	}

	public boolean getFirst() {
		return prefs.getBoolean(TAG_FIRST, false);
	}

	public void setFirst(boolean _first) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(TAG_FIRST, _first);
		editor.commit();
	}

	public String getIPAddress() {
		return prefs.getString(TAG_IPADDRESS, "");
	}

	public void setIPAddress(String _address) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(TAG_IPADDRESS, _address);
		editor.commit();
	}
}
