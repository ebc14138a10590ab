/*
 * Holds one server's name, IP, MAC, login and TCP port as a serializable record. The constructor
 * and reset both set every string to empty and the port to -1, so none of the fields is null.
 */
package net.jaldanix.unipccremotecontrol;

import java.io.Serializable;

//////////////////////////////////////////////
// RC Server class
// save each server's info
//////////////////////////////////////////
public class RC_ServerInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized records readable as long as the class stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String ServerName;
	public String ServerIP;
	public String ServerMAC;
	public String Account;
	public String Password;
	public int    TCPPort;
	
	public RC_ServerInfo()
	{
		ServerName = "";
		ServerIP = "";
		ServerMAC = "";
		Account = "";
		Password = "";
		TCPPort = -1;
	}
	
	/**
	 * Lets one instance be reused between parsed messages, so values from one message do not carry
	 * into the next.
	 */
	public void reset()
	{
		ServerName = "";
		ServerIP = "";
		ServerMAC = "";
		Account = "";
		Password = "";
		TCPPort = -1;
	}
}
