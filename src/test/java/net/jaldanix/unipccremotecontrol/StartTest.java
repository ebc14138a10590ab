/*
 * Covers the app's start. launch resolves the package's launcher activity from the manifest, as
 * the home screen would, and builds it. The tests check what that first screen shows, the welcome
 * screen's two buttons, and the tracking calls RemoteControl makes, which EasyTracker writes to
 * the log under its own tag.
 */
package net.jaldanix.unipccremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends AppTest {

	private Activity launch() throws Exception {
		// The launcher activity is looked up rather than named, so the test checks which class the
		// manifest declares.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context().getPackageName());
		ResolveInfo launcher = context().getPackageManager().resolveActivity(main, 0);
		main.setClassName(context(), launcher.activityInfo.name);
		return Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
				.setup().get();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the buttons get their real background padding
	public void launcherShowsRemoteControlAndWelcomesOnFirstStartOnly() throws Exception {
		Activity first = launch();
		assertTrue(first instanceof RemoteControl);
		for (int id : new int[] { R.id.linearTitle, R.id.touchFrame, R.id.textView1, R.id.controlLayout,
				R.id.btn_keyboard, R.id.btn_search, R.id.btn_server, R.id.btn_serverlist })
			assertEquals(View.VISIBLE, first.findViewById(id).getVisibility());
		assertWhole(first, R.id.btn_keyboard, R.id.btn_search, R.id.btn_server);
		// The first launch starts RC_Welcome; the second launch in the same test starts nothing.
		assertEquals(RC_Welcome.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		// The address comes from the Wi-Fi shadow set up in AppTest.
		assertEquals("127.0.0.1", Common.m_IPAddress);

		assertNull(shadowOf(launch()).getNextStartedActivity());
	}

	@Test
	public void welcomeSearchOpensSearchAndSkipOpensRemoteControl() {
		RC_Welcome welcome = Robolectric.buildActivity(RC_Welcome.class).setup().get();
		welcome.findViewById(R.id.btn_search).performClick();
		assertEquals(RC_Search.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		welcome.findViewById(R.id.btn_skip).performClick();
		assertEquals(RemoteControl.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void screenStartAndLaunchLinkGoToTheTracker() {
		// The first link is expected to set the campaign to its path, /spring, and the second to
		// set the referrer to the value of its referrer parameter, friend.
		Robolectric.buildActivity(RemoteControl.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("pcrc://open/spring?utm_source=mail"))).setup();
		Robolectric.buildActivity(RemoteControl.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("pcrc://open/?referrer=friend"))).setup();
		assertTracked("activityStart RemoteControl");
		assertTracked("setCampaign /spring");
		assertTracked("setReferrer friend");
	}

	private static void assertTracked(String msg) {
		assertTrue(msg, ShadowLog.getLogsForTag("EasyTracker").stream().anyMatch(l -> l.msg.equals(msg)));
	}
}
