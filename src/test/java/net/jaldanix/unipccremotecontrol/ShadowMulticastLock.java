package net.jaldanix.unipccremotecontrol;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/** Robolectric's MulticastLock has no binder for toString, which RC_Search logs. */
@Implements(WifiManager.MulticastLock.class)
public class ShadowMulticastLock extends ShadowWifiManager.ShadowMulticastLock {
	@Implementation
	public String toString() {
		return "MulticastLock held=" + isHeld();
	}
}
