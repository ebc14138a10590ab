/*
 * Runs one TCP session with the remote server on a background thread: it sends a login message,
 * then reads up to 1024 bytes at a time and publishes each chunk to the UI thread until the server
 * closes the stream or the task is cancelled. onProgressUpdate pulls errorCode and errNo out of
 * each chunk with getXmlValue, and on a rejected login or a server close it cancels the task,
 * closes the socket and tells the Handler. sendMessage writes commands over the same socket, so it
 * works only once doInBackground has connected.
 */
package net.jaldanix.unipccremotecontrol;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class RC_Task extends
		AsyncTask<Void, byte[], Boolean> {
	private static final String TAG = "RC_Task";
	private RC_ServerInfo m_server;
	private Context m_context;
	private Handler m_handler;
	private Message msg ;

	private InputStream nis = null;
	private OutputStream nos = null;
	private BufferedOutputStream nobs = null;
	/**
	 * The socket and streams are shared by the background thread, the UI thread and sendMessage's
	 * writer threads; onCancelled nulls them so later checks see the session as closed.
	 */
	private Socket sock;
	
	public RC_Task(Context context, RC_ServerInfo server, Handler handler) {

		m_context = context;
		m_server = server;
		m_handler = handler;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		// False means the server closed the stream normally, which onPostExecute reports as
		// IO_Failed; true means the failure was already reported or nothing was tried.
		boolean result = false;

		// Login message: device IP, account, password, port and time
		String strMsg = String
				.format(Common.LOGIN,
						Common.m_IPAddress, TextUtils.htmlEncode(m_server.Account),
						TextUtils.htmlEncode(m_server.Password),
						Integer.parseInt(m_context
								.getString(R.string.PCCRC_TCPPort)),
						String.valueOf(System.currentTimeMillis()));

		Log.d(TAG, "Login message prepared.");
		
		try {
			// With no server IP the task ends with true, so onPostExecute sends no message.
			if (m_server.ServerIP.equals(""))
				return true;

			SocketAddress sockaddr = new InetSocketAddress(m_server.ServerIP,
					m_server.TCPPort);
			sock = new Socket();
			sock.setTcpNoDelay(true);
			// The connect waits at most 5000 ms; a timeout throws an IOException and is reported
			// as IO_Failed.
			sock.connect(sockaddr, 5000);

			if (sock.isConnected()) {
				Log.i(TAG, "Got a Connected.");

				nis = sock.getInputStream();
				nos = sock.getOutputStream();

				nos.write(strMsg.getBytes());
				Log.i(TAG, "nos write: login message");

				byte[] buffer = new byte[1024];
				// The read blocks until data arrives; -1 means the server closed the stream,
				// ending the loop with result false.
				int read = nis.read(buffer, 0, 1024);
				Log.i(TAG, "nis read something." + read);
				while (read != -1 && !isCancelled()) {

					// Only the bytes actually read are copied, for example 37 of the 1024, because
					// the buffer is refilled by the next read before the UI thread may have
					// handled this chunk.
					byte[] tempdata = new byte[read];

					System.arraycopy(buffer, 0, tempdata, 0, read); // read

					Log.d(TAG, "receive : " + tempdata.toString());

					publishProgress(tempdata);

					Log.i(TAG, "Received.");

					read = nis.read(buffer, 0, 1024); // read
				}

			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
			result = true;
			Log.i(TAG, "ConnectFailed");
			// A cancelled task's socket was closed on purpose, and whoever cancelled it has told
			// the handler already; a late IO_Failed would drop the task that replaced this one.
			if (isCancelled())
				return result;
			String str = "IO_Failed";
			msg =m_handler.obtainMessage();
			msg.obj = str;
			m_handler.sendMessage(msg);
			
		} catch (Exception e) {
			
			e.printStackTrace();
			result = true;
			Log.i(TAG, "ConnectFailed");
			String str = "Server_Failed";
			msg =m_handler.obtainMessage();
			msg.obj = str;
			m_handler.sendMessage(msg);
			
		}

		return result;
	}

	@Override
	protected void onProgressUpdate(byte[]... recData) {

		super.onProgressUpdate(recData);
		// <UniMsg><TagID>2</TagID><errorCode>9902</errorCode></UniMsg>
		String errorCode = null;
		String errNo = null;

		try {
			// If the encoding is unsupported both values stay null and the chunk is ignored.
			errorCode = getXmlValue(new String(recData[0],
					Common.m_strEncodetype), "errorCode");
			errNo = getXmlValue(new String(recData[0], Common.m_strEncodetype),
					"errNo");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// A message without an errorCode gives "", which is no login answer.
		if (errorCode != null && !errorCode.equals("")) {
			// Any code other than 9900 is a failed login.
			if (!errorCode.equals("9900")) {
				Log.d(TAG, "Login Fail.");
				cancel(true);
				onCancelled();
				String str = "Login_Failed";
				Message msg =m_handler.obtainMessage();
				msg.obj = str;				
				m_handler.sendMessage(msg);	
				
			} else
				Log.d(TAG, "Login OK.");
		}

		if (errNo != null) {
			if (errNo.equals(String.valueOf(Common.ServerClose))
					|| errNo.equals(String.valueOf(Common.ServerNetwork))) {
				Log.d(TAG, " disconnect. " + errNo);
				cancel(true);
				onCancelled();
				// This disconnect message carries no obj, unlike the failure messages.
				Message msg =m_handler.obtainMessage();
				m_handler.sendMessage(msg);				
			}
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// The server closed the connection or it failed: close the socket and streams too.
		onCancelled();
		// A closed connection (result false) is told to the screen as a failed one.
		if (!result) {
			Message msg = m_handler.obtainMessage();
			msg.obj = "IO_Failed";
			m_handler.sendMessage(msg);
		}
	}

	@Override
	protected void onCancelled() {

		Log.d(TAG, "onCancelled.");
		try {
			if (nis != null) {
				nis.close();
				nis = null;
			}
			if (nos != null) {
				nos.close();
				nos = null;
			}
			if (sock != null) {
				sock.close();
				sock = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onCancelled();
	}

	public boolean sendMessage(final byte[] byteMsg) {

		boolean result = false;

		Log.d(TAG, "send command");

		// True means only that a write was started; a failed write is just printed.
		if (sock != null && sock.isConnected()) {
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {

					try {

						nos.write(byteMsg);
						nos.flush();

					} catch (Exception e) {
						e.printStackTrace();

					}
				}
			});
			t.start();
			result = true;
		} else
			Log.e(TAG, " Cannot send message. Socket is closed.");

		return result;
	}

	/**
	 * Takes the text between the last opening tag and the last closing tag of that field. For
	 * "<errorCode>9902</errorCode>" the start is the tag index plus 11, the length of
	 * "<errorCode>", giving "9902". A missing opening tag returns "", and a missing closing tag
	 * makes substring throw, which is logged and also gives "".
	 */
	public static String getXmlValue(String v_strIn, String v_strFieldName) {
		String v_strResult = "";

		if (v_strIn.lastIndexOf("<" + v_strFieldName + ">") == -1)
			return v_strResult;

		try {
			v_strResult = v_strIn.substring(v_strIn.lastIndexOf("<"
					+ v_strFieldName + ">")
					+ String.format("<%s>", v_strFieldName).length(),
					v_strIn.lastIndexOf("</" + v_strFieldName + ">"));
		} catch (Exception e) {
			Log.e("getXmlValue", "v_strIn=" + v_strIn + ", v_strFieldName="
					+ v_strFieldName);
		}

		return v_strResult;
	}
}
