/*
 * Drives RemoteControl against a Peer on loopback. start saves a server that points at the peer's
 * port, clears Common.m_Server and builds the activity, which is expected to load that server,
 * connect and log in. Tests then check what the peer received, answer it with send, and watch
 * three things: the status TextView, the RC_Task log lines and Common.rc_task, which holds the
 * running connection. Touch, key and lifecycle events go to the activity directly, and the
 * resulting lines are checked by their TagID and fields.
 */
package net.jaldanix.unipccremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class RemoteControlTest extends AppTest {

	private Peer peer;
	private ActivityController<RemoteControl> controller;
	private RemoteControl activity;

	@After
	public void closePeer() throws Exception {
		if (peer != null)
			peer.close();
	}

	/** Saves the current server as the app does, and starts the remote screen, which loads it. */
	private void start(int port) throws Exception {
		// Saving and then nulling m_Server means the activity can only get the server from
		// storage; the password contains < and & so the login's escaping can be checked.
		RC_ServerInfo server = server("PC", "127.0.0.1", port);
		server.Account = "me";
		server.Password = "s<e&cret";
		Common.m_Server = server;
		Common.saveServerInfo(context());
		Common.m_Server = null;
		controller = Robolectric.buildActivity(RemoteControl.class).setup();
		activity = controller.get();
	}

	private String status() {
		return ((TextView) activity.findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void connectsToTheSavedServerAndLogsIn() throws Exception {
		peer = new Peer();
		start(peer.port());
		String login = peer.take();
		// The stored password s<e&cret must arrive XML-escaped as s&lt;e&amp;cret, with the device
		// IP from the Wi-Fi shadow.
		assertTrue(login, login.contains("<DeviceIP>127.0.0.1</DeviceIP><Account>me</Account><Password>s&lt;e&amp;cret</Password>"));
		// The log line "Login OK." shows that the peer's default answer, 9900, was taken as
		// success.
		until(() -> ShadowLog.getLogsForTag("RC_Task").stream().anyMatch(l -> l.msg.equals("Login OK.")));
		// a later message without an errorCode is no failed login
		peer.send("<UniMsg><TagID>0</TagID></UniMsg>");
		// There are two "Received." lines: one for the login answer and one for the TagID 0
		// message.
		until(() -> ShadowLog.getLogsForTag("RC_Task").stream().filter(l -> l.msg.equals("Received.")).count() == 2);
		// Drains the looper once more so that the status check sees every update that was posted.
		until(() -> true);
		assertEquals("", status());
		assertNotNull(Common.rc_task);
	}

	@Test
	public void loginAnswersAndFailuresShowInTheStatusLine() throws Exception {
		peer = new Peer();
		// With 9901, Peer answers the login with a refusal instead of 9900.
		peer.loginCode = "9901";
		start(peer.port());
		String failed = activity.getString(R.string.lblLoginFailed);
		until(() -> status().equals(failed));
		// A refused login leaves no running task.
		assertNull(Common.rc_task);
		// a connection failure that follows does not overwrite it
		activity.resetHandler.obtainMessage(0, "IO_Failed").sendToTarget();
		until(() -> true);
		assertEquals(failed, status());

		// Binding a socket and closing it at once yields a port with nothing listening, so the
		// app's connect is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Common.m_Server = null;
		start(closed.getLocalPort());
		until(() -> status().equals(activity.getString(R.string.lblTCPconnectFailed)));
	}

	@Test
	public void serverCloseReconnects() throws Exception {
		peer = new Peer();
		start(peer.port());
		peer.take();
		// TagID 5 with errNo 9010 is the PC closing the session. The app is expected to log in
		// again by itself, so the peer's next line is a new TagID 1.
		peer.send("<UniMsg><TagID>5</TagID><errNo>9010</errNo><Time>1</Time></UniMsg>");
		until(() -> peer.lines.size() > 0);
		assertTrue(peer.take().contains("<TagID>1</TagID>"));
		// The sleep and the looper drain give a late failure from the old connection time to reach
		// the status line before the checks below.
		Thread.sleep(300);
		until(() -> true);
		assertNotNull(Common.rc_task);
		assertEquals("", status());
		// a connection that the PC closes without a word is a failed one
		peer.sockets.get(peer.sockets.size() - 1).close();
		until(() -> status().equals(activity.getString(R.string.lblTCPconnectFailed)));
		assertNull(Common.rc_task);
	}

	/**
	 * Sends one event to touchFrame, with the down time equal to the event time and no meta state.
	 */
	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.findViewById(R.id.touchFrame).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * The down and up points are 2 px apart, and the press lasts millis; a 2 px move sends no move
	 * line, as the next test shows.
	 */
	private void tap(long millis) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, 50, 50);
		Thread.sleep(millis);
		touch(MotionEvent.ACTION_UP, 52, 50);
	}

	@Test
	public void touchpadSendsMovesAndClicks() throws Exception {
		peer = new Peer();
		start(peer.port());
		peer.take();
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// A move of (2, 1) sends nothing. The move to (110.7, 95) sends Axis -10 and Degree 5: 100
		// - 110.7 = -10.7, truncated to -10, and 100 - 95 = 5. The offsets are taken from the down
		// point, since the small move sent nothing.
		touch(MotionEvent.ACTION_MOVE, 102, 101);
		assertNull(peer.none());
		touch(MotionEvent.ACTION_MOVE, 110.7f, 95);
		assertTrue(peer.take().contains("<TagID>2</TagID><Axis>-10</Axis><Degree>5</Degree>"));
		touch(MotionEvent.ACTION_UP, 110.7f, 95);

		// The press length chooses the button: 50 ms gives TapKey 0, 750 ms gives TapKey 1, and
		// 500 ms falls between the two and sends nothing.
		tap(50);
		assertTrue(peer.take().contains("<TapKey>0</TapKey><Action>click</Action>"));
		tap(500);
		assertNull(peer.none());
		tap(750);
		assertTrue(peer.take().contains("<TapKey>1</TapKey><Action>click</Action>"));
	}

	/**
	 * Sends one key down and returns the TypeKey text of the next line the peer got; 9 is the
	 * length of "<TypeKey>".
	 */
	private String key(int code) throws InterruptedException {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		String line = peer.take();
		return line.substring(line.indexOf("<TypeKey>") + 9, line.indexOf("</TypeKey>"));
	}

	@Test
	public void keyboardButtonTogglesAndKeysAreSent() throws Exception {
		peer = new Peer();
		start(peer.port());
		peer.take();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		activity.findViewById(R.id.btn_keyboard).performClick();
		assertTrue(shadowOf(imm).isSoftInputVisible());
		activity.findViewById(R.id.btn_keyboard).performClick();
		assertFalse(shadowOf(imm).isSoftInputVisible());

		assertEquals("a", key(KeyEvent.KEYCODE_A));
		assertEquals("7", key(KeyEvent.KEYCODE_7));
		// Shift sends no line of its own, or key() would read that line instead; its effect shows
		// as the + before the next key.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
		assertEquals("+a", key(KeyEvent.KEYCODE_A));
		assertEquals("{BACKSPACE}", key(KeyEvent.KEYCODE_DEL));
		assertEquals("{ENTER}", key(KeyEvent.KEYCODE_ENTER));
		// A KeyEvent built from a string carries characters, not a key code. ( and ) go out as +9
		// and +0, in the same + form as shift, and < and & are XML-escaped.
		activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "f(x)<&", 0, 0));
		assertTrue(peer.take().contains("<TypeKey>f+9x+0&lt;&amp;</TypeKey>"));
	}

	@Test
	public void leavingClosesTheConnectionUnlessTheServerListOpens() throws Exception {
		peer = new Peer();
		start(peer.port());
		peer.take();
		// Opening the server list starts RC_ServerList, and the pause that follows leaves the
		// connection up: nothing is sent and rc_task remains.
		activity.findViewById(R.id.btn_serverlist).performClick();
		assertEquals(RC_ServerList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		controller.pause();
		assertNull(peer.none());
		assertNotNull(Common.rc_task);
		// A pause after a plain resume sends TagID 5 with errNo 9020 and drops the task, so the
		// exception covers only the pause right after the list was opened.
		controller.resume().pause();
		assertTrue(peer.take().contains("<TagID>5</TagID><errNo>9020</errNo>"));
		assertNull(Common.rc_task);
		// Resuming after that close connects again with a fresh login.
		controller.resume();
		assertTrue(peer.take().contains("<TagID>1</TagID>"));
	}
}
