package net.jaldanix.unipccremotecontrol;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class RC_WOL {
	private static final int PORT1 = 7;
	private static final int PORT2 = 9;
	private static final String TAG = "Computer_Start";

	public static void power_on_pc(RC_ServerInfo server) {
		String[] temIp = server.ServerIP.split("\\.");
		DatagramSocket socket = null;

		try {
			// Broadcast to the .255 address of the server's /24 subnet
			String ipStr = temIp[0] + "." + temIp[1] + "." + temIp[2] + ".255";
			// Create the magic packet, based on the required format, a UDP
			// packet
			// which is broadcasted to all clients, with the following elements:
			// - synchronization stream (6 * 0xff)
			// - device mac address 16 times
			byte[] macBytes = getMacBytes(server.ServerMAC);
			byte[] bytes = new byte[6 + 16 * macBytes.length];
			// add synchronization strem
			for (int i = 0; i < 6; i++) {
				bytes[i] = (byte) 0xff;
			}
			// add mac-address multiple times
			for (int i = 6; i < bytes.length; i += macBytes.length) {
				System.arraycopy(macBytes, 0, bytes, i, macBytes.length);
			}

			// send it to the broadcast address on both ports
			InetAddress address = InetAddress.getByName(ipStr);
			DatagramPacket packet1 = new DatagramPacket(bytes, bytes.length,
					address, PORT1);
			socket = new DatagramSocket();

			Log.i(TAG, "Start to send1:" + bytes.toString());
			socket.send(packet1);
			Log.i(TAG, "END1");
			
				
				
				DatagramPacket packet2 = new DatagramPacket(bytes, bytes.length,
						address, PORT2);
			
				Log.i(TAG, "Start to send2:" + bytes.toString());
			
				socket.send(packet2);
				Log.i(TAG, "END2");
			socket.close();
		} catch (Exception e) {
		} finally {
			if (socket != null)
				socket.close();
		}

		return;
	}

	/**
	 * Converts the string-represented MAC address into an array of bytes
	 * 
	 * @param macStr
	 *            the mac address
	 * @return array of bytes
	 * @throws IllegalArgumentException
	 *             if the mac address is malformed
	 */
	private static byte[] getMacBytes(final String macStr)
			throws IllegalArgumentException {
		// a list of bytes
		final byte[] bytes = new byte[6];
		// split the mac address
		final String[] hex = macStr.split("\\:");
		// if it's not six components, it's not a mac address
		if (hex.length != 6) {
			throw new IllegalArgumentException("Invalid MAC address.");
		}
		// parse each component into a byte.
		try {
			for (int i = 0; i < 6; i++) {
				bytes[i] = (byte) Integer.parseInt(hex[i], 16);
			}
		} catch (final NumberFormatException e) {
			throw new IllegalArgumentException("Invalid hex digit in MAC address.");
		}

		return bytes;
	}

}
