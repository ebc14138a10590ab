/*
 * Finds servers on the local subnet and lets the user pick one. A background thread broadcasts a
 * UDP search message, collects the XML replies and hands them to a SAX content handler, then
 * signals the UI thread to redraw the list and close the spinner. The search starts from onCreate
 * or the refresh button: ProgressThread.run calls ServerSearch, posts a message, and progHandler
 * then calls updateServerList. State is shared through the static fields of Common (found list,
 * chosen server, host IP, encoding) and through this class's static socket and packet fields.
 * Tapping a row stores that server in Common, saves it and closes the activity.
 */
package net.jaldanix.unipccremotecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RC_Search extends Activity {

	private final static String TAG = "RC_Search";

	private ImageButton btn_refresh;
	private ImageView btn_title;
	private ImageView btn_back;
	private RC_ServerInfoAdapter serverAdapter;
	private ListView lst_server;
	private ProgressDialog progDialog;
	private ProgressThread progThread;
	private Common.NetworkType n_type;
	/**
	 * Static, so it is shared by every instance; ServerSearch opens it and always closes and nulls
	 * it in its finally block.
	 */
	private static DatagramSocket sock = null;
	private static InetAddress address;
	/**
	 * Builds one XML document: "<Data>", then each accepted reply, then "</Data>".
	 */
	private String m_strRet;
	private static DatagramPacket m_DataPack = null;
	private byte[] data;
	private static DatagramPacket recvPacket = null;
	private byte[] recvData;
	private int timeouttimes =0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		btn_refresh = (ImageButton)this.findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(btnClickListener);
		btn_title = (ImageView)this.findViewById(R.id.imgTitle);
		btn_title.setOnClickListener(btnClickListener);
		btn_back = (ImageView)this.findViewById(R.id.imgback);
		btn_back.setOnClickListener(btnClickListener);
		
		lst_server = (ListView)this.findViewById(R.id.list_server);
		lst_server.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.d(TAG,"on item click.");
				RC_ServerInfo temp=(RC_ServerInfo)parent.getItemAtPosition(position);
				
				if (temp.ServerName != "Found no server")
				{
 			     	// The tapped entry becomes the current server and is saved before the activity
 			     	// closes.
 			     	Common.m_Server=(RC_ServerInfo)parent.getItemAtPosition(position);
 					Common.saveServerInfo(RC_Search.this);
 					Log.d(TAG,"server ip : "+Common.m_Server.ServerIP);
                    finish();
				}
			}
			
		});
		
		lst_server.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		
		// With no network, only a warning is shown and no search thread starts.
		n_type = Common.checkNetwork(this);

		if (n_type == Common.NetworkType.NA) {
			new AlertDialog.Builder(RC_Search.this)
			.setIcon(R.drawable.ic_launcher)
			.setMessage(R.string.warningNetwork)
			.setPositiveButton(android.R.string.ok, null)
			.setCancelable(true)
			.show();
			
		} else {
			
			// Clearing first keeps results of an earlier search out of the new list.
			if(Common.m_FoundServerList.size()!=0)
				Common.m_FoundServerList.clear();
			
			progDialog = null;
			progDialog = new ProgressDialog(RC_Search.this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage(getString(R.string.lblsearch) + "...");
			progDialog.setCancelable(true);
			progDialog.show();

			// Type and dialog must be set before start, because run reads mType and progHandler
			// dismisses the dialog held by the thread.
			progThread = new ProgressThread(progHandler);
			progThread.setType(Common.ProgressType.SEARCH);
			progThread.setDialog(progDialog);
			progThread.start();
		}
		
	}

    private void ServerSearch()
    {
             Log.i("SearchServer", "started");
             m_strRet = "<Data>";
             String  strHostIP = Common.m_IPAddress;
             
             // Common.SEARCH is filled with the device model, the host IP and the current time in
             // milliseconds.
             String  strSendMSG =String.format(Common.SEARCH, 
     				Build.MODEL,
             		strHostIP, 
             		String.valueOf(System.currentTimeMillis()));
             
             boolean isReceiveData = false;
             int m_nPort=Integer.parseInt(getString(R.string.PCCRC_UDPport));
             Log.i("", "strHostIP="+strHostIP);
             // Broadcast to the .255 address of the host's /24 subnet
             String[] ip4 = strHostIP.split("\\.");
             String IP_temp=ip4[0]+"."+ip4[1]+"."+ip4[2];
             IP_temp=IP_temp+".255";
             
            try { address = InetAddress.getByName(IP_temp); } catch (Exception e1) {}
            Log.i("", "broadcast address="+address);
             WifiManager.MulticastLock mcLock = null;
             WifiManager wmgr=(WifiManager)getSystemService(Context.WIFI_SERVICE);
             if(wmgr != null)
             {
                     // The multicast lock lets Wi-Fi deliver broadcast replies it could otherwise
                     // filter out; it is held through the parse and released at the end.
                     mcLock = wmgr.createMulticastLock("eMV_Discovery");
                     mcLock.acquire();
                     Log.i("", "mclock="+mcLock);
             } else {
             	Log.i("", "mclock=(no wifi?)");
             }
             try {
                     Log.i("", "port="+m_nPort);
                     // The socket binds the same port it sends to. If that port is busy, the
                     // SocketException skips every send and receive, and m_strRet ends as
                     // "<Data></Data>".
                     sock = new DatagramSocket(m_nPort);
					 sock.setBroadcast(true);
					 // Each receive waits at most 1000 ms.
					 sock.setSoTimeout(1000);
                     m_DataPack = new DatagramPacket(strSendMSG.getBytes(), strSendMSG.getBytes().length, address, m_nPort);
                     // Four broadcasts, each followed by up to three receives. With no replies
                     // that is 12 timeouts, about 12 seconds.
                     for (int i = 1; i <= 4; i++)
                     {
                         sock.send(m_DataPack);
                         data = null;
                         recvPacket = null;
          				 data = new byte[1024];
          				 recvPacket = new DatagramPacket(data, data.length);
          				 for(int j=0; j<3; j++)
          				 {
     	         		    	String strtempMsg = new String("");
     	         		    	try
     	         		    	{
     	         		    		data = null;
     	         		    		recvPacket = null;
     	         		    		data = new byte[1024];
     	         		    		recvPacket = new DatagramPacket(data, data.length);
     	         		    		strtempMsg = new String("");
     	         		    		// Replies over 1024 bytes are cut to the buffer size.
     	         		    		sock.receive(recvPacket);
					                Log.i(TAG, "recvPacket=" + recvPacket.getLength());

					                recvData=new byte[1024];
					                // getData returns the whole 1024-byte buffer, so the text has
					                // trailing zero bytes after the reply. The replace on the next
					                // lines strips them.
					                recvData = recvPacket.getData();
					                // Bytes are decoded with Common.m_strEncodetype, re-encoded as
					                // UTF-8, then decoded with the platform default charset, which
					                // is UTF-8 on Android.
					                byte fullByte[] = new String(recvData, Common.m_strEncodetype).getBytes("UTF-8");
					                strtempMsg = new String(fullByte);
					                strtempMsg = strtempMsg.replace("\0", "");
     	         		    		
     	         		    		if(strtempMsg != null)
     	         		    			isReceiveData = true;
     	         		    		else
     	         		    			isReceiveData = false;
     	         		    		Log.i(TAG, "isReceiveData=" + isReceiveData +", strtempMsg=" + strtempMsg);
     	         		    	} catch ( SocketTimeoutException e)
     	         		    	{
     	         		    		isReceiveData = false; 

     	         		    		Log.i(TAG, "Socket receive time out :"+e.getMessage());
     	         		    		timeouttimes++;
     	         		    	}
     	         		    	finally
     	         		    	{
         		    				// This block also runs after a timeout, when isReceiveData is
         		    				// false and only the log line runs.
         		    				if(isReceiveData == true)
         		    				{
         		    					Log.i(TAG, "Discovery received, strtempMsg=" + strtempMsg);
         		    					// Only text framed as one complete <UniMsg> element is
         		    					// kept, so the wrapped document stays well formed.
         		    					// Example: two replies give
         		    					// "<Data><UniMsg>…</UniMsg><UniMsg>…</UniMsg></Data>".
         		    					if(strtempMsg.startsWith("<UniMsg>") && strtempMsg.endsWith("</UniMsg>"))
         		    					{
         		    						m_strRet += strtempMsg;
         							        Log.i(TAG, "m_strRet=" + m_strRet);
         		    					}

										data = null;
										recvData = null;
										recvPacket = null;
         		    				} else
         		    					Log.i(TAG, "nothing received, strtempMsg=" + strtempMsg);
     	         		    		
     	         		    	}
          				 }//	for(int j=0; j<3; j++)
                     }//for (int i = 1; i <= 4; i++)
		} catch (SocketException e1) {
			Log.e(TAG, "SocketException :"+e1.getMessage());
		} catch (UnknownHostException e1) {
				Log.e(TAG, "UnknownHostException :" +e1.getMessage());
		} catch (IOException e1) {
				Log.e(TAG, "IOException :"+e1.getMessage());
		} finally {
                // The closing tag is added even after a socket error, so the check below always
                // sees a complete string.
                m_strRet += "</Data>";
                Log.i(TAG, "Discovery result: " + m_strRet);
                if(sock != null)
                {
                        sock.close();sock = null;
                }
                data = null;
				m_DataPack = null;
                Log.i(TAG, "Release udp socket"); 
        }

        Log.i(TAG, "To phase XML, m_strRet=" + m_strRet);
        // The loop makes one pass; break skips parsing when no reply was kept.
        for (int i = 0; i < 1; i++)
        {
			if(m_strRet.compareTo("<Data></Data>") == 0)
					break;
			
			if(m_strRet.contains("UniMsg") == false)
					break;
				
			try {
					// Namespace handling and validation are off; the content is parsed as plain
					// tags.
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(false);
					spf.setValidating(false);
						SAXParser sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						// Replies come from the network, so external entities are not resolved
						try {
							xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
							xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (SAXException fe) {
							Log.i(TAG, "Entity features not supported: " + fe.getMessage());
						}
					// The handler gets the activity through SetParam. SAX passes elements to it
					// while parsing, so a parse error logged below still leaves any elements read
					// before it handled.
					RC_ServerInfoContentHandler myEXmlHandler = new RC_ServerInfoContentHandler();
					myEXmlHandler.SetParam(RC_Search.this);
					xr.setContentHandler(myEXmlHandler);                		

						InputSource is = new InputSource(new StringReader(m_strRet));
						xr.parse(is);

					
			} catch (IOException e1) {
				System.out.println("IOException: " + e1.getMessage());
			} catch (SAXException se) {
				System.out.println("SAXException: " + se.getMessage());
			} catch (ParserConfigurationException pce) {
				System.out.println("ParserConfigurationException: " + pce.getMessage());
			}
			finally{
				Log.i(TAG, "XML phase done.");  
			}
          
        }

		// Released only if held, since the lock is null when no WifiManager was found.
		if (mcLock != null)
		{
			if (mcLock.isHeld()) {
				mcLock.release();
				Log.i(TAG, "mcLock.released(), " + mcLock);
			}
		}
			Log.i(TAG, "========== END SearchServer ======");
    }

	private void ShowAlertDialog()
    {
    	// Builds and shows a dismissable disconnect notice.
    	new AlertDialog.Builder(RC_Search.this)
		.setIcon(R.drawable.ic_launcher)
		.setMessage(R.string.lbldisconnect)
		.setPositiveButton(android.R.string.ok, null)
		.setCancelable(true).show();
    }
    
	/**
	 * Refresh runs the same checks and start-up steps as onCreate; the title and back views close
	 * the activity.
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == btn_refresh)
			{
				n_type = Common.checkNetwork(RC_Search.this);

				if (n_type == Common.NetworkType.NA) {
					new AlertDialog.Builder(RC_Search.this)
					.setIcon(R.drawable.ic_launcher)
					.setMessage(R.string.warningNetwork)
					.setPositiveButton(android.R.string.ok, null)
					.setCancelable(true)
					.show();
					
				} else if (progThread == null || !progThread.isAlive()) {
					// A search whose dialog was cancelled may still hold the port; its results
					// show when it ends, so no second one starts meanwhile.
					if(Common.m_FoundServerList.size()!=0)
						Common.m_FoundServerList.clear();
					
					progDialog = null;
					progDialog = new ProgressDialog(RC_Search.this);
					progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progDialog.setMessage(getString(R.string.lblsearch) + "...");
					progDialog.setCancelable(true);
					progDialog.show();

					progThread = new ProgressThread(progHandler);
					progThread.setType(Common.ProgressType.SEARCH);
					progThread.setDialog(progDialog);
					progThread.start();
				}
			}
			if(v == btn_title || v == btn_back)
			{
				finish();
			}
			
		}
		
	};

	/**
	 * Common.FilterServerList runs first, then the list view is bound to Common.m_FoundServerList.
	 * The first call creates the adapter; later calls replace it.
	 */
	final private void updateServerList()
	{
		Log.d(TAG,"start to update lsit view.");
		Common.FilterServerList();
    	if(serverAdapter == null)
    	{
    		serverAdapter = new RC_ServerInfoAdapter(RC_Search.this, R.layout.server_item,
    					Common.m_FoundServerList);
    		lst_server.setAdapter(serverAdapter);
    	}
    	else
    	{
    		serverAdapter.clear();
    		// A new adapter is built over Common.m_FoundServerList each time rather than reusing the
    		// old one.
    		serverAdapter = new RC_ServerInfoAdapter(RC_Search.this, R.layout.server_item,
					Common.m_FoundServerList);
    		lst_server.setAdapter(serverAdapter);
    	}
	}
	
	/**
	 * Created on the UI thread during construction, so handleMessage runs there and may touch
	 * views that the search thread cannot.
	 */
	final Handler progHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			// Only search messages refresh the list and dismiss the spinner shown when the thread
			// started.
			if (progThread.mType == Common.ProgressType.SEARCH) {
				updateServerList();
				progThread.dialog.dismiss();
			}
		}
	};
	
	/**
	 * Runs ServerSearch off the UI thread when its type is SEARCH, then sends an empty message to
	 * the given handler. Any other type does nothing and sends no message. The dialog is kept only
	 * so the handler can dismiss it.
	 */
	private class ProgressThread extends Thread {

		Handler mHandler;
		private ProgressDialog dialog;
		Common.ProgressType mType;

		public ProgressThread(Handler h) {
			mHandler = h;
		}

		public void setType(Common.ProgressType type) {
			mType = type;
		}

		public void setDialog(ProgressDialog _dialog) {
			dialog = _dialog;
		}

		public void run() {
			if (mType == Common.ProgressType.SEARCH) {
				ServerSearch();
				Message msg = mHandler.obtainMessage();
				mHandler.sendMessage(msg);
			}

		}

	}
	
}
