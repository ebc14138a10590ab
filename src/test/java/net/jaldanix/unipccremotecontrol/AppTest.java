/*
 * Base class for the Robolectric tests of the app. Before each test, resetApp clears the static
 * fields of Common and SharedPreferencesStore and sets the shadowed Wi-Fi connection to a loopback
 * address. The helpers build server records, check that buttons are shown whole, and pump the main
 * looper until a condition holds. Peer is a loopback TCP listener that plays the PC: tests read
 * what the app sent with take or none and answer with send. Tests close each Peer they open; close
 * also runs any main-looper work the app posted after its sockets closed.
 */
package net.jaldanix.unipccremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ImageButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.jaldanix.store.SharedPreferencesStore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** Resets the app's static state and gives the phone the Wi-Fi address 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void resetApp() throws Exception {
		// Common's fields are static, so without this a test would see the login, selection,
		// server lists and task left behind by the test before it.
		Common.m_login = false;
		Common.m_selectPosition = -1;
		Common.m_Server = null;
		Common.m_IPAddress = null;
		Common.m_ServerList = new ArrayList<RC_ServerInfo>();
		Common.m_FoundServerList = new ArrayList<RC_ServerInfo>();
		Common.m_selectServer = null;
		Common.rc_task = null;
		// Reflection is needed because store is private; passing null as the target works only
		// because the field is static, and nulling it drops whatever an earlier test's application
		// left there.
		Field store = SharedPreferencesStore.class.getDeclaredField("store");
		store.setAccessible(true);
		store.set(null, null);

		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Account is always "user", and the MAC and password are left unset; tests overwrite the
	 * fields they need afterwards.
	 */
	static RC_ServerInfo server(String name, String ip, int port) {
		RC_ServerInfo server = new RC_ServerInfo();
		server.ServerName = name;
		server.ServerIP = ip;
		server.TCPPort = port;
		server.Account = "user";
		return server;
	}

	/** Asserts that each button lies wholly on the screen, with its image uncut inside its padding. */
	static void assertWhole(Activity activity, int... ids) {
		for (int id : ids) {
			ImageButton button = (ImageButton) activity.findViewById(id);
			Rect shown = new Rect();
			// getGlobalVisibleRect returns false when nothing of the button is on screen; the
			// width and height checks that follow catch a button that is only partly visible.
			assertTrue(button.getGlobalVisibleRect(shown));
			assertEquals(button.getWidth(), shown.width());
			assertEquals(button.getHeight(), shown.height());
			Drawable image = button.getDrawable();
			// The image's intrinsic size must fit in the space left after padding on both axes.
			assertTrue(image.getIntrinsicWidth() <= button.getWidth() - button.getPaddingLeft() - button.getPaddingRight());
			assertTrue(image.getIntrinsicHeight() <= button.getHeight() - button.getPaddingTop() - button.getPaddingBottom());
		}
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		// The deadline is wall-clock time, and the looper is idled before each check so that work
		// posted by socket threads runs on the main thread.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// Checked only after the condition, so a condition that already holds returns at once;
			// until(() -> true) therefore just drains the main looper once.
			if (System.currentTimeMillis() > end)
				fail("timed out");
			// The pause gives the app's background threads time to post to the main looper between
			// passes.
			Thread.sleep(20);
		}
	}

	/** A PC's TCP side: records each line, answers LOGIN with loginCode, closes on CLOSE. */
	static class Peer implements AutoCloseable {
		/**
		 * Port 0 lets the system choose a free port, which port() reads back; the socket is bound
		 * to loopback only, with a backlog of 5.
		 */
		final ServerSocket listener = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		/**
		 * Filled by every serve thread and drained by take and none in arrival order, across all
		 * connections.
		 */
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		/**
		 * Copy-on-write, so send and close can iterate while the accept thread adds; sockets are
		 * never removed, so the last one is always the newest.
		 */
		final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();
		/**
		 * Volatile because serve threads read it while a test may set it, for example to 9901 for
		 * a refused login.
		 */
		volatile String loginCode = "9900";

		/**
		 * The accept loop ends when close closes the listener and accept throws; each connection
		 * gets its own serve thread.
		 */
		Peer() throws IOException {
			new Thread(() -> {
				try {
					while (true) {
						Socket s = listener.accept();
						sockets.add(s);
						new Thread(() -> serve(s)).start();
					}
				} catch (IOException e) {
				}
			}).start();
		}

		private void serve(Socket s) {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				// Each line is queued before any answer, so the test's take sees the request even
				// if the reply fails.
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
					// A TagID 1 login is answered with loginCode as its errorCode. The answer goes
					// to the newest connection, which is this one unless another has connected
					// since.
					if (line.contains("<TagID>1</TagID>"))
						send("<UniMsg><TagID>1</TagID><errorCode>" + loginCode + "</errorCode></UniMsg>");
					// A TagID 5 closes this socket, so the next readLine throws and the thread
					// ends.
					if (line.contains("<TagID>5</TagID>"))
						s.close();
				}
			} catch (IOException e) {
			}
		}

		int port() {
			return listener.getLocalPort();
		}

		/** Sends to the newest connection. */
		void send(String msg) throws IOException {
			sockets.get(sockets.size() - 1).getOutputStream().write(msg.getBytes());
		}

		/**
		 * Waits up to 10 s and fails the test instead of returning null.
		 */
		String take() throws InterruptedException {
			String line = lines.poll(10, TimeUnit.SECONDS);
			if (line == null)
				fail("the peer got nothing");
			return line;
		}

		/**
		 * Gives null if nothing arrives within 300 ms; tests assert null to show that the app sent
		 * nothing.
		 */
		String none() throws InterruptedException {
			return lines.poll(300, TimeUnit.MILLISECONDS);
		}

		@Override
		public void close() throws Exception {
			listener.close();
			for (Socket s : sockets)
				s.close();
			// The sleep lets the app's threads notice the closed sockets and post their results;
			// idle then runs those results before the next test resets Common.
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
