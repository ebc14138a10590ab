package net.jaldanix.unipccremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SearchTest extends AppTest {

	/**
	 * A and B are replies from two PCs; NO_NAME lacks a ServerName and is expected to be left out.
	 */
	static final String A = "<UniMsg><TagID>0</TagID><ServerName>PC-A</ServerName><ServerIP>127.0.0.1</ServerIP><MACAddress>00:11:22:33:44:55</MACAddress></UniMsg>";
	static final String B = "<UniMsg><TagID>0</TagID><ServerName>PC-B</ServerName><ServerIP>127.0.0.2</ServerIP><MACAddress>00:11:22:33:44:66</MACAddress></UniMsg>";
	static final String NO_NAME = "<UniMsg><TagID>0</TagID><ServerIP>127.0.0.3</ServerIP></UniMsg>";

	private RC_Search activity;
	private ListView list;

	@Before
	public void phoneAddress() {
		Common.m_IPAddress = "127.0.0.1";
	}

	private void start() {
		activity = Robolectric.buildActivity(RC_Search.class).setup().get();
		list = (ListView) activity.findViewById(R.id.list_server);
	}

	/** Answers the search with the replies until its list is shown. */
	private void answer(String... replies) throws Exception {
		// Read from the string resource, so the test follows the port the app uses.
		int port = Integer.parseInt(activity.getString(R.string.PCCRC_UDPport));
		DatagramSocket pc = new DatagramSocket();
		try {
			until(() -> {
				try {
					for (String reply : replies) {
						// Encoded with the app's own charset setting, Common.m_strEncodetype.
						byte[] data = reply.getBytes(Common.m_strEncodetype);
						pc.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), port));
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				// Done once the adapter is set and the latest dialog is no longer showing. Replies
				// repeat on every pass, so the app may receive each one several times.
				return list.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing();
			});
		} finally {
			pc.close();
		}
	}

	private String name(int position) {
		return ((RC_ServerInfo) list.getItemAtPosition(position)).ServerName;
	}

	@Test
	public void searchListsTheAnsweringPcsMergedByName() throws Exception {
		start();
		// a refresh while the search runs, its dialog cancelled, leaves that search to answer
		ShadowDialog.getLatestDialog().cancel();
		activity.findViewById(R.id.btn_refresh).performClick();
		answer(A, B, A, NO_NAME);
		// Four replies give two rows: the repeated A merges into one, NO_NAME is dropped, and the
		// order is B then A, as FilterServerList keeps the later of two duplicates.
		assertEquals(2, list.getCount());
		assertEquals("PC-B", name(0));
		assertEquals("PC-A", name(1));
		assertEquals(2, Common.m_ServerList.size());
		assertEquals("127.0.0.2", Common.m_ServerList.get(0).ServerIP);
	}

	@Test
	public void choosingAFoundPcMakesItTheSavedCurrentServer() throws Exception {
		start();
		answer(B);
		list.performItemClick(null, 0, 0);
		// Choosing a row also saves it: after m_Server is cleared, loadServerInfo brings back
		// PC-B's IP.
		assertEquals("PC-B", Common.m_Server.ServerName);
		assertTrue(activity.isFinishing());
		Common.m_Server = null;
		Common.loadServerInfo(context());
		assertEquals("127.0.0.2", Common.m_Server.ServerIP);
	}

	@Test
	public void noAnswerShowsFoundNoServerAndRefreshSearchesAgain() throws Exception {
		start();
		// With no reply, only the placeholder is listed and m_ServerList stays empty. Clicking the
		// placeholder neither closes the screen nor picks a server.
		answer();
		assertEquals(1, list.getCount());
		assertEquals("Found no server", name(0));
		assertEquals(0, Common.m_ServerList.size());
		list.performItemClick(null, 0, 0);
		assertFalse(activity.isFinishing());
		assertNull(Common.m_Server);

		activity.findViewById(R.id.btn_refresh).performClick();
		answer(A);
		assertEquals("PC-A", name(0));
	}

	@Test
	public void noNetworkWarnsWithoutSearchingAndTitleAndBackClose() {
		// A null active network counts as no connection; the warning must be the latest dialog, so
		// no progress dialog opens after it.
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.warningNetwork), shadowOf(warning).getMessage().toString());
		assertEquals(warning, ShadowDialog.getLatestDialog());
		// The title image closes the screen; a second activity is started to check the back image
		// as well.
		activity.findViewById(R.id.imgTitle).performClick();
		assertTrue(activity.isFinishing());
		start();
		activity.findViewById(R.id.imgback).performClick();
		assertTrue(activity.isFinishing());
	}
}
