/*
 * Holds app-wide static state for a remote-control client: the current server, a stored server
 * list, a list of discovered servers, a login flag and message templates. checkNetwork classifies
 * the active connection. FilterServerList turns raw discovery results into a deduplicated list and
 * merges them by name into the stored list, so it must run after m_FoundServerList has been
 * filled. saveServerInfo and loadServerInfo serialize m_Server and m_ServerList to two files in
 * the app's private data directory and read them back, setting m_login from the result.
 */
package net.jaldanix.unipccremotecontrol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class Common {	
	// enum
	public enum ProgressType {
		LOGIN,
		MOVE,
		MOUSE_TAP,
		KEYBOARD_TYPE,
		SEARCH
	}
	
	public enum NetworkType {
		Wifi,
		_3G,
		NA
	}
	
	// method
	public static NetworkType checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			// Any connected type other than Wi-Fi, not just mobile data, is reported as _3G; no
			// active network, or one that is not connected, gives NA.
			return (info.getType()==ConnectivityManager.TYPE_WIFI)? NetworkType.Wifi : NetworkType._3G; 
		} else {
			return NetworkType.NA;
		}
	}
	
	/**
	 * Drops repeated IP+name pairs from m_FoundServerList, keeping the last copy, then merges the
	 * result into m_ServerList by name.
	 */
	public static void FilterServerList() {
		int list_size = m_FoundServerList.size();
		List<RC_ServerInfo> tmpList = new ArrayList<RC_ServerInfo>();
		for (int i=0; i <list_size; i++) {
			String currIP = m_FoundServerList.get(i).ServerIP;
			String currName = m_FoundServerList.get(i).ServerName;
			boolean bnew = true;

			// Only later entries are compared. For found entries [A, B, A], where both A entries
			// have the same IP and name, index 0 is dropped and tmpList becomes [B, A].
			for (int n=i+1; n<list_size; n++) {
				String szIP = m_FoundServerList.get(n).ServerIP;
				String szName = m_FoundServerList.get(n).ServerName;
				if (currIP.equals(szIP) && currName.equals(szName)) {
					bnew = false;
					break;
				}
			}
			
			if (bnew) {
				tmpList.add(m_FoundServerList.get(i));
			}
		}
		
		// The old list object is emptied here; m_FoundServerList is pointed at tmpList at the end.
		m_FoundServerList.clear();
		list_size = m_ServerList.size();
		int list_size_tmp = tmpList.size();
		for (int i=0; i<list_size_tmp; i++) {
			String currName = tmpList.get(i).ServerName;
			for (int n=0; n<list_size; n++) {
				String szName = m_ServerList.get(n).ServerName;
				if (currName.equals(szName)) {
					// On a name match the result takes Account and Password from the stored entry
					// and IP, MAC, name and port from the discovered one, then replaces both
					// entries; break stops at the first stored match.
					RC_ServerInfo tmp_Server = new RC_ServerInfo();
					Log.d("Common", "tmpList no " + n + " = m_Server " + i);
					tmp_Server.Account = m_ServerList.get(n).Account;
					tmp_Server.Password = m_ServerList.get(n).Password;
					tmp_Server.ServerIP = tmpList.get(i).ServerIP;
					tmp_Server.ServerMAC = tmpList.get(i).ServerMAC;
					tmp_Server.ServerName = tmpList.get(i).ServerName;
					tmp_Server.TCPPort = tmpList.get(i).TCPPort;
					
					tmpList.set(i, tmp_Server);
					m_ServerList.set(n, tmp_Server);
					break;
				}
				else if (!currName.equals(szName)){					// if this AP is new
					// A discovered name is appended only once it has differed from every stored
					// entry. Because list_size was read before this loop, two discovered entries
					// with the same name and different IPs are both appended.
					if (n == list_size - 1) {						// if go to the last
						m_ServerList.add(tmpList.get(i));			// add to member
					}
				}
			}
		}
		// With an empty stored list the inner loop never runs and nothing is appended, so a copy
		// of the discovered list is used; the placeholder below stays out of it.
		if (list_size == 0) {			// no stored servers yet
			m_ServerList = new ArrayList<RC_ServerInfo>(tmpList);
		}
		
		Log.d("Common", "m_FoundServerList size: " + tmpList.size());
		// The placeholder keeps m_FoundServerList from being empty. It has only a name set.
		if (tmpList.size() == 0) {
			RC_ServerInfo No_Server = new RC_ServerInfo();
			No_Server.ServerName = "Found no server";
			tmpList.add(No_Server);
		}
		m_FoundServerList = tmpList;
		Log.d("Common", "m_FoundServerList size: " + m_FoundServerList.size());
	}
		
	// save server information
	public static void saveServerInfo(Context context) {
		File file = new File(context.getDir("data", Context.MODE_PRIVATE), "server");
		File listFile = new File(context.getDir("data", Context.MODE_PRIVATE), "serverList");
		
		try {
			// Both files are truncated as their streams open, before either object is written, and
			// any exception is only printed.
			ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(file));
			ObjectOutputStream listOutputStream = new ObjectOutputStream(new FileOutputStream(listFile));
			outputStream.writeObject(m_Server);
			outputStream.flush();
			outputStream.close();
			listOutputStream.writeObject(m_ServerList);
			listOutputStream.flush();
			listOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// load server information
	public static void loadServerInfo(Context context) {
		File file = new File(context.getDir("data", Context.MODE_PRIVATE), "server");
		File listFile = new File(context.getDir("data", Context.MODE_PRIVATE), "serverList");
		
		try {
			// If either file is missing, the exception is printed and every static field keeps its
			// previous value.
			ObjectInputStream inputStream = new ObjectInputStream(new FileInputStream(file));
			ObjectInputStream listInputStream = new ObjectInputStream(new FileInputStream(listFile));
			try {
				m_Server = (RC_ServerInfo)inputStream.readObject();
				// The cast is unchecked, so the element type of the stored list is not verified
				// here.
				m_ServerList = (List<RC_ServerInfo>)listInputStream.readObject();
				
				// A null m_Server saved earlier loads back as logged out.
				if (m_Server != null) {
					m_login = true;
				} else
					m_login = false;
				
				inputStream.close();
				listInputStream.close();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// member
	public static boolean m_login = false;
	public static int m_selectPosition = -1;
	public static RC_ServerInfo m_Server = null;
	public static String m_IPAddress = null;
	/**
	 * m_ServerList is the set that saveServerInfo writes and FilterServerList updates in place or
	 * replaces.
	 */
	public static List<RC_ServerInfo> m_ServerList = new ArrayList<RC_ServerInfo>();
	public static List<RC_ServerInfo> m_FoundServerList = new ArrayList<RC_ServerInfo>();
	public static RC_ServerInfo m_selectServer;
	public static RC_Task rc_task = null;
	
	public static String m_strEncodetype = "BIG5";
	
	// format
	public static final String SEARCH = "<UniMsg><TagID>0</TagID><UDPCommand>UPCC01</UDPCommand><DeviceName>%s</DeviceName><HostIP>%s</HostIP><Time>%s</Time></UniMsg>";
	/**
	 * Templates for String.format, with one %s per tag in order; TagID 1 to 7 names the message
	 * kind, and unlike SEARCH each of these ends in a newline.
	 */
	public static final String LOGIN = "<UniMsg><TagID>1</TagID><DeviceIP>%s</DeviceIP><Account>%s</Account><Password>%s</Password><Port>%s</Port><Time>%s</Time></UniMsg>\n";
	public static final String MOVE = "<UniMsg><TagID>2</TagID><Axis>%s</Axis><Degree>%s</Degree><Time>%s</Time></UniMsg>\n";
	public static final String MOUSETAP = "<UniMsg><TagID>3</TagID><TapKey>%s</TapKey><Action>%s</Action><Time>%s</Time></UniMsg>\n";
	public static final String KEYBOARD = "<UniMsg><TagID>4</TagID><TypeKey>%s</TypeKey><Time>%s</Time></UniMsg>\n";
	public static final String CLOSE = "<UniMsg><TagID>5</TagID><errNo>%s</errNo><Time>%s</Time></UniMsg>\n";
	public static final String PC_SHUTDOWN = "<UniMsg><TagID>6</TagID><Time>%s</Time></UniMsg>\n";
	public static final String PC_RESTART = "<UniMsg><TagID>7</TagID><Time>%s</Time></UniMsg>\n";
	
	// error code
	public static final int ServerNetwork = 9011;
	public static final int ServerClose = 9010;
	public static final int APException = 9021;
	public static final int APClose = 9020;
}
