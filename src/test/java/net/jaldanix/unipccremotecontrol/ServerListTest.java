/*
 * Tests the server list screen, RC_ServerList, and the editor, RC_Server, over two saved servers:
 * PC-A with a MAC and PC-B without. open builds the list screen and creates its rows so that tap
 * and touch can reach them. Selection is read from Common.m_selectServer and m_selectPosition, and
 * started activities from the shadow. Power on is checked by listening for the magic packet, power
 * off and restart through a Peer that a RemoteControl connects to, and the editor by saving and
 * reloading through Common.loadServerInfo.
 */
package net.jaldanix.unipccremotecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

public class ServerListTest extends AppTest {

	private RC_ServerInfo a, b;
	private RC_ServerList activity;
	private ListView list;

	@Before
	public void twoServers() {
		a = server("PC-A", "127.0.0.1", 18252);
		a.ServerMAC = "00:11:22:33:44:55";
		b = server("PC-B", "127.0.0.2", 18252);
		Common.m_ServerList.addAll(Arrays.asList(a, b));
	}

	private void open() {
		activity = Robolectric.buildActivity(RC_ServerList.class).setup().get();
		list = (ListView) activity.findViewById(R.id.list_server);
		// populateItems makes the ListView create its child rows, which getChildAt in tap and
		// touch needs.
		shadowOf(list).populateItems();
	}

	private View tap(int position) {
		// Passes the row as the clicked view and the position also as the item id.
		View row = list.getChildAt(position);
		list.performItemClick(row, position, position);
		return row;
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private String started() {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private void touch(View row, int action) {
		long now = SystemClock.uptimeMillis();
		// The touch lands 10 px inside the row's top-left corner, in the ListView's coordinates.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.getLeft() + 10, row.getTop() + 10, 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the buttons get their real background padding
	public void tapSelectsTapAgainClearsLongPressEdits() {
		open();
		assertWhole(activity, R.id.btn_poweron, R.id.btn_poweroff, R.id.btn_restart, R.id.btn_settings);
		// A tap selects PC-A and paints its row dark gray; a second tap on the same row clears the
		// selection and paints it black.
		View row = tap(0);
		assertSame(a, Common.m_selectServer);
		assertEquals(Color.DKGRAY, ((ColorDrawable) row.getBackground()).getColor());
		tap(0);
		assertNull(Common.m_selectServer);
		assertEquals(Color.BLACK, ((ColorDrawable) row.getBackground()).getColor());

		// a long press on the selected row keeps it selected and highlighted
		row = tap(1);
		touch(row, MotionEvent.ACTION_DOWN);
		// Idling past the tap timeout and then the long-press timeout, with the finger still down,
		// triggers the list's long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
		touch(row, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(b, Common.m_selectServer);
		assertEquals(Color.DKGRAY, ((ColorDrawable) row.getBackground()).getColor());
		assertEquals(1, Common.m_selectPosition);
		// The long press also opens the editor for that row.
		assertEquals(RC_Server.class.getName(), started());
	}

	@Test
	public void addOpensTheEditorForANewServerAndDeleteRemovesTheSelectedOne() {
		open();
		// Add appends a new record at index 2, selects it and opens the editor.
		click(R.id.btn_add);
		assertEquals(3, Common.m_ServerList.size());
		assertSame(Common.m_ServerList.get(2), Common.m_selectServer);
		assertEquals(2, Common.m_selectPosition);
		assertEquals(RC_Server.class.getName(), started());

		tap(0);
		// Delete removes the selected PC-A, clears the selection, and refreshes the list so PC-B
		// comes first.
		click(R.id.btn_delete);
		assertNull(Common.m_selectServer);
		assertEquals(2, list.getCount());
		assertSame(b, list.getItemAtPosition(0));
		// Nulling the list and reloading it shows that the deletion was saved; PC-B and the record
		// from add remain.
		Common.m_ServerList = null;
		Common.loadServerInfo(context());
		assertEquals("PC-B", Common.m_ServerList.get(0).ServerName);
		assertEquals(2, Common.m_ServerList.size());
	}

	@Test
	public void powerOnSendsTheMagicPacketToTheServersSubnet() throws Exception {
		open();
		DatagramSocket pc = new DatagramSocket(new InetSocketAddress("127.0.0.255", 9));
		try {
			pc.setSoTimeout(3000);
			tap(0);
			click(R.id.btn_poweron);
			DatagramPacket packet = new DatagramPacket(new byte[200], 200);
			pc.receive(packet);
			// 102 bytes: six 0xff bytes, then 00:11:22:33:44:55 sixteen times, since 6 + 16 × 6 =
			// 102.
			assertEquals(102, packet.getLength());
			byte[] mac = { 0, 0x11, 0x22, 0x33, 0x44, 0x55 };
			for (int i = 0; i < 6; i++)
				assertEquals((byte) 0xff, packet.getData()[i]);
			for (int i = 6; i < 102; i += 6)
				assertArrayEquals(mac, Arrays.copyOfRange(packet.getData(), i, i + 6));

			// A MAC of only three groups must send nothing; the 500 ms timeout turns that silence
			// into a pass.
			a.ServerMAC = "00:11:22";
			click(R.id.btn_poweron);
			pc.setSoTimeout(500);
			try {
				pc.receive(packet);
				throw new AssertionError("a malformed MAC was sent");
			} catch (SocketTimeoutException expected) {
			}
		} finally {
			pc.close();
		}
	}

	@Test
	public void powerOffAndRestartGoOutOnlyOverAConnection() throws Exception {
		open();
		// With no connection, power off and restart send nothing and leave the screen open.
		click(R.id.btn_poweroff);
		click(R.id.btn_restart);
		assertFalse(activity.isFinishing());

		try (Peer peer = new Peer()) {
			// A RemoteControl connected to the peer is built first so that rc_task exists; take
			// waits for its login.
			Common.m_Server = server("PC", "127.0.0.1", peer.port());
			Robolectric.buildActivity(RemoteControl.class).setup();
			peer.take();
			open();
			click(R.id.btn_poweroff);
			// Power off sends TagID 6 and closes the screen; restart, after a fresh open, sends
			// TagID 7.
			assertTrue(peer.take().startsWith("<UniMsg><TagID>6</TagID>"));
			assertTrue(activity.isFinishing());
			open();
			click(R.id.btn_restart);
			assertTrue(peer.take().startsWith("<UniMsg><TagID>7</TagID>"));
			assertTrue(activity.isFinishing());
		}
	}

	private void type(RC_Server edit, int id, String text) {
		((EditText) edit.findViewById(id)).setText(text);
	}

	@Test
	public void editorWritesTheFieldsBackAndMakesItTheCurrentServer() {
		// Every pass edits position 1, PC-B.
		Common.m_selectPosition = 1;
		// ways 4 to 7 leave the port empty, which keeps the port saved before
		for (int way = 0; way < 8; way++) {
			// Read again on each pass because loadServerInfo below replaces the list with new
			// records.
			Common.m_selectServer = Common.m_ServerList.get(1);
			RC_Server edit = Robolectric.buildActivity(RC_Server.class).setup().get();
			assertEquals(Common.m_selectServer.ServerName,
					((EditText) edit.findViewById(R.id.editDisplayName)).getText().toString());
			type(edit, R.id.editDisplayName, "Office " + way);
			type(edit, R.id.editIP, "10.0.0." + way);
			// Ways 0 to 3 type ports 4000 to 4003; ways 4 to 7 type nothing.
			type(edit, R.id.editTCPPort, way < 4 ? "400" + way : "");
			type(edit, R.id.editMAC, "00:11:22:33:44:0" + way);
			type(edit, R.id.editAccount, "me" + way);
			type(edit, R.id.editPassword, "pw" + way);
			// way % 4 picks one of four exits: OK, the title image, the back image or the back
			// key. Each exit must save in the same way.
			if (way % 4 == 0)
				edit.findViewById(R.id.btn_ok).performClick();
			else if (way % 4 == 1)
				edit.findViewById(R.id.imgTitle).performClick();
			else if (way % 4 == 2)
				edit.findViewById(R.id.imgback).performClick();
			else
				edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(edit.isFinishing());

			Common.m_Server = null;
			Common.loadServerInfo(context());
			RC_ServerInfo saved = Common.m_ServerList.get(1);
			assertEquals("Office " + way, saved.ServerName);
			assertEquals("10.0.0." + way, saved.ServerIP);
			// The expected port is 4000 + min(way, 3): way 2 expects 4002, and way 6 expects 4003,
			// the port saved by way 3.
			assertEquals(4000 + Math.min(way, 3), saved.TCPPort);
			assertEquals("00:11:22:33:44:0" + way, saved.ServerMAC);
			assertEquals("me" + way, saved.Account);
			assertEquals("pw" + way, saved.Password);
			// Every exit also makes the edited server the current one, and the list keeps its two
			// entries, so editing never adds a record.
			assertEquals("Office " + way, Common.m_Server.ServerName);
			assertEquals(2, Common.m_ServerList.size());
		}
	}
}
