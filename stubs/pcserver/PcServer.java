/*
 * Stand-in for the PC side of the remote control, which is not here: it answers the app's
 * discovery broadcast, takes its login and prints each command that it sends, and powers "off",
 * "restarts" and wakes on a Wake-on-LAN magic packet. It moves no pointer, types nothing and
 * powers nothing. Run from the project's root, not compiled into the app:
 *   java stubs/pcserver/PcServer.java NAME ACCOUNT PASSWORD
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PcServer {
	// the app's PCCRC_UDPport and PCCRC_TCPPort (src/main/res/values/strings.xml)
	static final int UDP_PORT = 18251;
	static final int TCP_PORT = 18252;
	static final int WOL_PORT = 9;
	static final int LOGIN_OK = 9900;
	static final int LOGIN_REFUSED = 9901;
	static final int SERVER_CLOSE = 9010;
	static final long RESTART_MILLIS = 5000;

	static String name, account, password;
	static ServerSocket listener;
	static final List<Socket> connections = Collections.synchronizedList(new ArrayList<Socket>());
	static int pointerX, pointerY;

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: java stubs/pcserver/PcServer.java NAME ACCOUNT PASSWORD");
			System.exit(2);
		}
		name = args[0];
		account = args[1];
		password = args[2];
		new Thread(PcServer::discovery).start();
		new Thread(PcServer::wakeOnLan).start();
		power(true);
	}

	/** Turns the PC on (listening) or off (no discovery answers, no connections). */
	static synchronized void power(boolean on) {
		try {
			if (on && listener == null) {
				listener = new ServerSocket(TCP_PORT);
				ServerSocket current = listener;
				new Thread(() -> accept(current)).start();
				System.out.println(name + " is on: UDP " + UDP_PORT + ", TCP " + TCP_PORT);
			} else if (!on && listener != null) {
				listener.close();
				listener = null;
				synchronized (connections) {
					for (Socket s : connections)
						s.close();
				}
				System.out.println(name + " is off");
			}
		} catch (IOException e) {
			System.out.println("power: " + e);
		}
	}

	static synchronized boolean isOn() {
		return listener != null;
	}

	static String field(String msg, String field) {
		Matcher m = Pattern.compile("<" + field + ">(.*?)</" + field + ">").matcher(msg);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&") : null;
	}

	static void discovery() {
		try (DatagramSocket sock = new DatagramSocket(UDP_PORT)) {
			byte[] buf = new byte[1024];
			while (true) {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				sock.receive(in);
				String msg = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
				if (!isOn() || !"UPCC01".equals(field(msg, "UDPCommand")))
					continue;
				InetAddress own = ownAddressFacing(in.getAddress(), in.getPort());
				String reply = "<UniMsg><TagID>0</TagID><ServerName>" + name + "</ServerName><ServerIP>"
						+ own.getHostAddress() + "</ServerIP><MACAddress>" + mac(own) + "</MACAddress></UniMsg>";
				byte[] data = reply.getBytes("BIG5");
				sock.send(new DatagramPacket(data, data.length, in.getAddress(), in.getPort()));
				System.out.println("search from " + in.getAddress().getHostAddress() + " (" + field(msg, "DeviceName")
						+ "): answered " + own.getHostAddress());
			}
		} catch (IOException e) {
			System.out.println("discovery: " + e);
		}
	}

	/** The local address that the route to the sender leaves from. */
	static InetAddress ownAddressFacing(InetAddress sender, int port) throws IOException {
		try (DatagramSocket probe = new DatagramSocket()) {
			probe.connect(sender, port);
			return probe.getLocalAddress();
		}
	}

	static byte[] hardwareAddress(InetAddress own) throws IOException {
		NetworkInterface nif = NetworkInterface.getByInetAddress(own);
		byte[] mac = nif == null ? null : nif.getHardwareAddress();
		return mac == null ? new byte[6] : mac;
	}

	static String mac(InetAddress own) throws IOException {
		StringBuilder text = new StringBuilder();
		for (byte b : hardwareAddress(own))
			text.append(text.length() == 0 ? "" : ":").append(String.format("%02x", b));
		return text.toString();
	}

	static void wakeOnLan() {
		try (DatagramSocket sock = new DatagramSocket(WOL_PORT)) {
			byte[] buf = new byte[1024];
			while (true) {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				sock.receive(in);
				byte[] target = magicPacketTarget(Arrays.copyOf(in.getData(), in.getLength()));
				if (target != null && isOwn(target)) {
					System.out.println("magic packet from " + in.getAddress().getHostAddress() + ": waking up");
					power(true);
				}
			}
		} catch (IOException e) {
			System.out.println("wake-on-LAN: " + e);
		}
	}

	/** The MAC of a magic packet (6 bytes 0xFF, then a MAC 16 times), or null. */
	static byte[] magicPacketTarget(byte[] p) {
		if (p.length != 102)
			return null;
		for (int i = 0; i < 6; i++)
			if (p[i] != (byte) 0xff)
				return null;
		byte[] mac = Arrays.copyOfRange(p, 6, 12);
		for (int i = 12; i < 102; i += 6)
			if (!Arrays.equals(mac, Arrays.copyOfRange(p, i, i + 6)))
				return null;
		return mac;
	}

	static boolean isOwn(byte[] mac) throws IOException {
		for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
			if (Arrays.equals(mac, nif.getHardwareAddress()))
				return true;
		return false;
	}

	static void accept(ServerSocket server) {
		try {
			while (true) {
				Socket s = server.accept();
				connections.add(s);
				new Thread(() -> serve(s)).start();
			}
		} catch (IOException e) {
			// closed on power off
		}
	}

	static void serve(Socket s) {
		String peer = s.getInetAddress().getHostAddress();
		try (s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line = in.readLine();
			if (line == null || !"1".equals(field(line, "TagID")))
				return;
			boolean ok = account.equals(field(line, "Account")) && password.equals(field(line, "Password"));
			send(s, "<UniMsg><TagID>1</TagID><errorCode>" + (ok ? LOGIN_OK : LOGIN_REFUSED) + "</errorCode></UniMsg>");
			System.out.println("login from " + peer + " as " + field(line, "Account") + (ok ? ": accepted" : ": refused"));
			if (!ok)
				return;
			while ((line = in.readLine()) != null) {
				switch (String.valueOf(field(line, "TagID"))) {
				case "2":
					synchronized (PcServer.class) {
						pointerX -= Integer.parseInt(field(line, "Axis"));
						pointerY -= Integer.parseInt(field(line, "Degree"));
						System.out.println("pointer at (" + pointerX + ", " + pointerY + ")");
					}
					break;
				case "3":
					System.out.println(("0".equals(field(line, "TapKey")) ? "left" : "right") + " click");
					break;
				case "4":
					System.out.println("key " + field(line, "TypeKey"));
					break;
				case "5":
					System.out.println(peer + " closed the connection (" + field(line, "errNo") + ")");
					return;
				case "6":
				case "7":
					boolean restart = "7".equals(field(line, "TagID"));
					System.out.println(restart ? "restarting" : "shutting down");
					send(s, "<UniMsg><TagID>5</TagID><errNo>" + SERVER_CLOSE + "</errNo><Time>"
							+ System.currentTimeMillis() + "</Time></UniMsg>\n");
					power(false);
					if (restart) {
						Thread.sleep(RESTART_MILLIS);
						power(true);
					}
					return;
				default:
					System.out.println("unknown message: " + line);
				}
			}
		} catch (IOException | InterruptedException | RuntimeException e) {
			System.out.println(peer + ": " + e);
		} finally {
			connections.remove(s);
		}
	}

	static void send(Socket s, String msg) throws IOException {
		s.getOutputStream().write(msg.getBytes("BIG5"));
		s.getOutputStream().flush();
	}
}
