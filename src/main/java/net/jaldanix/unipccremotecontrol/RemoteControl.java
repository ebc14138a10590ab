/*
 * Turns the screen and keyboard into a remote keyboard and touchpad for the server held in Common.
 * Key events, taps and drags become formatted text messages handed to Common.rc_task.sendMessage.
 * onResume creates and starts an RC_Task for Common.m_Server when no task exists, and onPause
 * sends a close message and cancels that task unless the server list was just opened. resetHandler
 * receives each task result, updates the status text, and starts a new RC_Task after any result
 * other than the three failure strings. Typed input is buffered in strKeyCode across calls, and
 * touch input keeps two Finger records in fingerMap.
 */
package net.jaldanix.unipccremotecontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import net.jaldanix.store.SharedPreferencesStore;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

@SuppressLint("NewApi")
public class RemoteControl extends Activity
{
	InputMethodManager m_imm;
	TextView tv_status;

	ImageButton btn_keyboard, btn_search, btn_serverlist, btn_server;

	/**
	 * Pending key text in the key-string format. Shift adds "+" and Alt adds "%", and these stay
	 * here until the next key is sent with them.
	 */
	private String strKeyCode = "";
	private static long time_count;
	private List<Finger> fingerList = new ArrayList<Finger>();
	private static final String TAG = "RemoteControl";

	private Context m_context = null;
	private Tracker m_tracker = null;
	private double m_dSampleRate = 100.0;
	/**
	 * True once a move message has been sent in the current gesture, and reset on ACTION_DOWN.
	 * onTouch returns it, so a drag consumes its events while a plain tap falls through to the
	 * touch frame's click listener.
	 */
	private boolean m_isMove = false;
	/**
	 * Set by tap handling in the touch listener; onClick reads it only for logging.
	 */
	private boolean m_isLeft = false;
	private boolean keepConnection = false;

	// To determine if we're on single touch/multi touch etc
	private int m_pointCount = -1;
	/**
	 * Pixel tolerance per axis: a release within 15 px of the press point on both x and y counts
	 * as a tap.
	 */
	private static final float min_move = (float) 15;
	private static final long click_delay = 1000;
	/**
	 * A drag must move more than 3 px on either axis from the last sent point before a move
	 * message goes out.
	 */
	private static final float move_threshold = (float) 3;
	/**
	 * Keys are fixed slots, not pointer ids. Slot 0 is the running drag point and slot 1 keeps the
	 * press point and time.
	 */
	private HashMap<Integer, Finger> fingerMap = new HashMap<Integer, Finger>();
	private static int move_send_times = 0;
	

	// Touch swipes
	public enum Direction
	{
		x_axis, y_axis
	};

	/**
	 * One touch sample. A value of -1 in Id, t_down or t_up means that field has not been set yet.
	 */
	public class Finger
	{
		public float x;
		public float y;
		public int Id;
		public long t_down;
		public long t_up;

		public Finger()
		{
			Id = -1;
			t_down = -1;
			t_up = -1;
		}
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * update tv_status directly. msg.obj is expected to be a String.
	 */
	final Handler resetHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{

			String strMsg = (String) msg.obj;
			if (strMsg == "IO_Failed" || strMsg == "Server_Failed")
			{   
				Log.i(TAG,strMsg);
				// A login failure message stays on screen when a later connection failure arrives,
				// so the more specific text is not overwritten.
				if(!tv_status.getText().toString().equals(getString(R.string.lblLoginFailed))){
					CharSequence tvxt = getString(R.string.lblTCPconnectFailed);
					tv_status.setText(tvxt);	
				}
			}
			else if(strMsg == "Login_Failed"){
				Log.i(TAG,strMsg);
				CharSequence tvxt = getString(R.string.lblLoginFailed);
				tv_status.setText(tvxt);
			}  
			else
			{
				Log.i(TAG, "Message Get Success.");
				CharSequence tvxt = "";
				tv_status.setText(tvxt);
			}

			// After a failure rc_task stays null, so the connection is retried only when onResume
			// next finds no task. Any other result chains a new task at once.
			Common.rc_task = null;
			if (strMsg != "IO_Failed" && strMsg != "Server_Failed"
					&& strMsg != "Login_Failed")
			{
				Log.d(TAG, "reset RC_task");
				Common.rc_task = new RC_Task(
						RemoteControl.this, Common.m_Server, resetHandler);
				Common.rc_task.execute();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		m_context = this;

		//Google
		EasyTracker.getInstance().setContext(m_context);
		m_tracker = EasyTracker.getTracker();
		m_tracker.setSampleRate(m_dSampleRate);
		Intent intent = getIntent();

		// get referrer
		Uri uri = intent.getData();
		// Campaign or referrer data comes from the URI that launched the activity. utm_source
		// takes priority over referrer.
		if (uri != null)
		{
			if (uri.getQueryParameter("utm_source") != null)
			{
				EasyTracker.getTracker().setCampaign(uri.getPath());
			}
			else if (uri.getQueryParameter("referrer") != null)
			{
				EasyTracker.getTracker()
						.setReferrer(uri.getQueryParameter("referrer"));
			}

		}

		setContentView(R.layout.activity_remote_control);

		// check Focus for Keyboard
		m_imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// get WiFi IPAddress
		Common.m_IPAddress = getSystemAddress();

		// The frame gets both listeners. Its click listener fires only when onTouch returned false
		// for the gesture, that is, when no drag was sent.
		layout_touch = (FrameLayout) findViewById(R.id.touchFrame);
		layout_touch.setOnTouchListener(touchListener);
		layout_touch.setOnClickListener(btnClickListener);
		tv_status = (TextView) findViewById(R.id.textView1);

		btn_keyboard = (ImageButton) findViewById(R.id.btn_keyboard);
		btn_keyboard.setOnClickListener(btnClickListener);

		btn_search = (ImageButton) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(btnClickListener);

		btn_serverlist = (ImageButton) findViewById(R.id.btn_serverlist);
		btn_serverlist.setOnClickListener(btnClickListener);

		btn_server = (ImageButton) findViewById(R.id.btn_server);
		btn_server.setOnClickListener(btnClickListener);

		// The welcome screen opens on the first start only.
		SharedPreferencesStore store = SharedPreferencesStore.getInstance(getPreferences(MODE_PRIVATE));
		if (!store.getFirst())
		{
			store.setFirst(true);
			startActivity(new Intent(RemoteControl.this, RC_Welcome.class));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	public void onPause()
	{
		Log.i(TAG, "onPause.");

		// Server info is saved before the connection is torn down, and onResume reloads it.
		Common.saveServerInfo(RemoteControl.this);
		// keepConnection is set only when the server list is opened, so the connection survives
		// that screen and is closed for any other pause.
		if (!keepConnection)
        {
		    if (Common.rc_task != null){
			    
		    	// The close message carries Common.APClose and the current time.
		    	Common.rc_task.sendMessage(String.format(
			    		Common.CLOSE, 
			    		String.valueOf(Common.APClose),String.valueOf(System.currentTimeMillis())).getBytes());
		    	
		    	try {
			        // The one-second pause separates sending the close message from cancelling the
			        // task.
			        Thread.sleep(1000);
		        } catch (InterruptedException e) {
			        e.printStackTrace();
		        }
			    Common.rc_task.cancel(true);
		    }
			Common.rc_task = null;
		}	 
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Server info must be loaded before m_Server is tested below.
		Common.loadServerInfo(RemoteControl.this);

		Log.i(TAG, "onResume.");
		tv_status.setText("");
		if (Common.m_Server != null)
		{
			Log.i(TAG, "m_Server is not null.");
		}
		Log.i(TAG, "rc_task is: " + Common.rc_task);
		if (Common.rc_task == null)
		{
			Log.i(TAG, "rc_task is null.");
		}
		// When returning from the server list, the task kept alive in onPause is reused instead of
		// replaced.
		if (Common.m_Server != null && Common.rc_task == null)
		{

			Log.d(TAG, "create RC_task");

			Common.rc_task = new RC_Task(RemoteControl.this, Common.m_Server,
					resetHandler);
			Common.rc_task.execute();
		}
		// Cleared so that the next pause closes the connection unless the server list is opened
		// again.
		keepConnection = false;

	}

	/**
	 * ACTION_MULTIPLE carries whole strings from the soft keyboard, and Enter is caught on key
	 * down. super.dispatchKeyEvent then passes the event on to onKeyDown.
	 */
	public boolean dispatchKeyEvent(KeyEvent event)
	{

		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
		{
			Log.d(TAG, "dispatchKeyEvent");
			Log.d(TAG, "keyEvent : " + event);

			strKeyCode = event.getCharacters();
			// Parentheses are sent as shift+9 and shift+0. Example: "f(x)" becomes "f+9x+0", and
			// the escaping below then leaves it unchanged.
			strKeyCode = strKeyCode.replaceAll("\\(", "+9").replaceAll("\\)",
					"+0");
			// <, >, & and quotes are escaped so that the message stays well-formed XML.
			strKeyCode = TextUtils.htmlEncode(strKeyCode);

			// With no task, strKeyCode keeps the text, and onKeyDown may add to it or replace it.
			if (Common.rc_task != null)
			{

				Common.rc_task.sendMessage(String
						.format(Common.KEYBOARD,
								strKeyCode, String.valueOf(System
										.currentTimeMillis())).getBytes());
				strKeyCode = "";
			}
		}
		else if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) 
		{
			strKeyCode = "{ENTER}";
			if (Common.rc_task != null)
			{

				Common.rc_task.sendMessage(String
						.format(Common.KEYBOARD,
								strKeyCode, String.valueOf(System
										.currentTimeMillis())).getBytes());
				strKeyCode = "";
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Letters, digits and punctuation are appended to the buffer, so pending modifiers prefix
	 * them. Example: Shift then A gives "+a". Star, pound, backspace, @, plus, space and tab
	 * replace the buffer instead, which drops any pending modifier.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.d(TAG, "onKeyDown");
		Log.d(TAG, "keyCode : " + keyCode);
		Log.d(TAG, "keyEvent : " + event);

		switch (keyCode)
		{

		case KeyEvent.KEYCODE_BACK:
			// Back returns at once, leaving the buffer alone and keeping the default back
			// behaviour.
			return super.onKeyDown(keyCode, event);

		case KeyEvent.KEYCODE_STAR:
			strKeyCode = "*";
			break;
		case KeyEvent.KEYCODE_POUND:
			strKeyCode = "#";
			break;
		case KeyEvent.KEYCODE_DEL:
			strKeyCode = "{BACKSPACE}";
			break;
		case KeyEvent.KEYCODE_A:
			strKeyCode += "a";
			break;
		case KeyEvent.KEYCODE_B:
			strKeyCode += "b";
			break;
		case KeyEvent.KEYCODE_C:
			strKeyCode += "c";
			break;
		case KeyEvent.KEYCODE_D:
			strKeyCode += "d";
			break;
		case KeyEvent.KEYCODE_E:
			strKeyCode += "e";
			break;
		case KeyEvent.KEYCODE_F:
			strKeyCode += "f";
			break;
		case KeyEvent.KEYCODE_G:
			strKeyCode += "g";
			break;
		case KeyEvent.KEYCODE_H:
			strKeyCode += "h";
			break;
		case KeyEvent.KEYCODE_I:
			strKeyCode += "i";
			break;
		case KeyEvent.KEYCODE_J:
			strKeyCode += "j";
			break;
		case KeyEvent.KEYCODE_K:
			strKeyCode += "k";
			break;
		case KeyEvent.KEYCODE_L:
			strKeyCode += "l";
			break;
		case KeyEvent.KEYCODE_M:
			strKeyCode += "m";
			break;
		case KeyEvent.KEYCODE_N:
			strKeyCode += "n";
			break;
		case KeyEvent.KEYCODE_O:
			strKeyCode += "o";
			break;
		case KeyEvent.KEYCODE_P:
			strKeyCode += "p";
			break;
		case KeyEvent.KEYCODE_Q:
			strKeyCode += "q";
			break;
		case KeyEvent.KEYCODE_R:
			strKeyCode += "r";
			break;
		case KeyEvent.KEYCODE_S:
			strKeyCode += "s";
			break;
		case KeyEvent.KEYCODE_T:
			strKeyCode += "t";
			break;
		case KeyEvent.KEYCODE_U:
			strKeyCode += "u";
			break;
		case KeyEvent.KEYCODE_V:
			strKeyCode += "v";
			break;
		case KeyEvent.KEYCODE_W:
			strKeyCode += "w";
			break;
		case KeyEvent.KEYCODE_X:
			strKeyCode += "x";
			break;
		case KeyEvent.KEYCODE_Y:
			strKeyCode += "y";
			break;
		case KeyEvent.KEYCODE_Z:
			strKeyCode += "z";
			break;
		case KeyEvent.KEYCODE_GRAVE:
			strKeyCode += "`";
			break;
		case KeyEvent.KEYCODE_MINUS:
			strKeyCode += "-";
			break;
		case KeyEvent.KEYCODE_EQUALS:
			strKeyCode += "=";
			break;
		case KeyEvent.KEYCODE_LEFT_BRACKET:
			strKeyCode += "[";
			break;
		case KeyEvent.KEYCODE_RIGHT_BRACKET:
			strKeyCode += "]";
			break;
		case KeyEvent.KEYCODE_BACKSLASH:
			strKeyCode += "\\";
			break;
		case KeyEvent.KEYCODE_SEMICOLON:
			strKeyCode += ";";
			break;
		case KeyEvent.KEYCODE_APOSTROPHE:
			strKeyCode += "'";
			break;
		case KeyEvent.KEYCODE_COMMA:
			strKeyCode += ",";
			break;
		case KeyEvent.KEYCODE_PERIOD:
			strKeyCode += ".";
			break;
		case KeyEvent.KEYCODE_SLASH:
			strKeyCode += "/";
			break;
		case KeyEvent.KEYCODE_0:
			// The digit codes run in order from KEYCODE_0 (7), so keyCode - KEYCODE_0 gives the digit.
			// Example: KEYCODE_5 (12) gives "5".
			strKeyCode += String.valueOf(keyCode - KeyEvent.KEYCODE_0);
			break;
		case KeyEvent.KEYCODE_1:
			strKeyCode += String.valueOf(keyCode - KeyEvent.KEYCODE_0);
			break;
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_3:
		case KeyEvent.KEYCODE_4:
		case KeyEvent.KEYCODE_5:
		case KeyEvent.KEYCODE_6:
		case KeyEvent.KEYCODE_7:
		case KeyEvent.KEYCODE_8:
		case KeyEvent.KEYCODE_9:
			strKeyCode += String.valueOf(keyCode - KeyEvent.KEYCODE_0);
			break;
		case KeyEvent.KEYCODE_AT:
			strKeyCode = "@";
			break;
		case KeyEvent.KEYCODE_PLUS:
			// The braces wrap the plus sign so it is not read as the shift prefix.
			strKeyCode = "{+}";
			break;
		case KeyEvent.KEYCODE_ALT_LEFT:// keyCode:57
			strKeyCode += "%";
			break;
		case KeyEvent.KEYCODE_SHIFT_LEFT:// keyCode:59
			strKeyCode += "+";
			break;
		case KeyEvent.KEYCODE_SPACE:
			strKeyCode = "{SPACE}";
			break;
		case KeyEvent.KEYCODE_TAB:
			strKeyCode = "{TAB}";
			break;
		default:
			break;
		}

		// Build.VERSION.SDK is a string parsed to the API level. Levels 9 to 14 remap some
		// buffered combinations. Example: Shift then period builds "+." which is sent as "+;".
		int k = Integer.valueOf(Build.VERSION.SDK);
		Log.d(TAG, "android.os.Build.VERSION.SDK : " + k);
		Log.d(TAG, "strKeyCode : " + strKeyCode);

		if (k > 8 && k < 15)
		{
			if (strKeyCode.equals("+."))
				strKeyCode = "+;";
			else if (strKeyCode.equals("%b"))
				strKeyCode = "+,";
			else if (strKeyCode.equals("%n"))
				strKeyCode = "+.";
			else if (strKeyCode.equals("%+r"))
				strKeyCode = "\u20ac";
			else if (strKeyCode.equals("%+f"))
				strKeyCode = "\u00a5";
			else if (strKeyCode.equals("%+t"))
				strKeyCode = "\u00a3";
			else if (strKeyCode.equals("%+y"))
				strKeyCode = "\u00a1";
		}

		// The buffer is cleared only after a send. With no task running, keys keep piling up in
		// strKeyCode until one is available. An empty buffer, as after Enter (sent in
		// dispatchKeyEvent) or an unmapped key such as volume, sends nothing.
		if (Common.rc_task != null && !strKeyCode.equals(""))
		{
			// modifier keys only build up the combination sent with the next key
			if (keyCode != KeyEvent.KEYCODE_SHIFT_LEFT
					&& keyCode != KeyEvent.KEYCODE_ALT_LEFT)
			{
				// The timestamp is added to each keyboard message through Common.KEYBOARD.
				Common.rc_task.sendMessage(String.format(
								Common.KEYBOARD
								, strKeyCode, String.valueOf(System.currentTimeMillis())).getBytes());

				strKeyCode = "";
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private OnLongClickListener btnLongClickListener = new OnLongClickListener()
	{

		public boolean onLongClick(View v)
		{
			if (v == layout_touch)
			{
				Log.d(TAG, "Long Click.");

			}

			return false;
		}
	};

	private OnClickListener btnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{

			Log.i(TAG, "onClickListener: " + v);
			if (v == btn_keyboard)
			{
				// Shows the soft keyboard if hidden and hides it if shown. Its typed text then
				// arrives through dispatchKeyEvent and onKeyDown.
				m_imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			}
			else if (v == btn_search)
			{
				Intent intent = new Intent(RemoteControl.this, RC_Search.class);
				startActivity(intent);
			}
			else if (v == btn_serverlist || v == btn_server)
			{
				// Set before the new activity starts so that the onPause that follows sees it.
				keepConnection = true;
				Intent intent = new Intent(RemoteControl.this,
						RC_ServerList.class);
				startActivity(intent);
			}
			else if (v == layout_touch)
			{
				Log.i(TAG, "Into the layout_touch");
				// Tap messages are sent from the touch listener on ACTION_UP. This branch only
				// logs which button the last tap used.
				if (Common.rc_task != null)
				{
					if (m_isLeft)
					{
						Log.d(TAG, "touch click left .");
					}
					else
					{
						Log.d(TAG, "touch click right .");
					}

				}

			}
		}
	};

	private OnTouchListener touchListener = new OnTouchListener()
	{
		// Tracks only pointer index 0. Secondary pointer down and up events change no state.
		public boolean onTouch(View v, MotionEvent event)
		{

			Log.d(TAG, "touch pointe :" + m_pointCount);

			switch (event.getActionMasked())
			{
			// Two separate Finger objects are stored, so moves can update slot 0 while slot 1
			// keeps the original press point and time.
			case MotionEvent.ACTION_DOWN:
				time_count = System.currentTimeMillis();
				m_isMove = false;
				Log.i("onTouch", "Down ");
				Finger finger = new Finger();
				finger.x = event.getX();
				finger.y = event.getY();
				finger.Id = event.getPointerId(0);
				finger.t_down = System.currentTimeMillis();
				fingerList.add(finger);
				fingerMap.put(0, finger);
				
				Finger finger_DOWN = new Finger();
				finger_DOWN.x = event.getX();
				finger_DOWN.y = event.getY();
				finger_DOWN.Id = event.getPointerId(0);
				finger_DOWN.t_down = System.currentTimeMillis();
				fingerMap.put(1, finger_DOWN);
				
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				Log.i("onTouch", "pointer Down ");
				finger = fingerMap.get(event.getPointerId(0));
				break;

			case MotionEvent.ACTION_POINTER_UP:
				Log.i("onTouch", "pointer Up ");
				break;

			case MotionEvent.ACTION_UP:
				
				// Slot 1 is filled only on ACTION_DOWN, so an up event needs a prior down.
				Finger tmp_finger = fingerMap.get(1);
				tmp_finger.t_up = System.currentTimeMillis();
				
				// Inside the tolerance, press duration picks the button. Under 300 ms sends button
				// 0, over 700 ms sends button 1, and anything from 300 to 700 ms sends nothing.
				// Example: a 450 ms press sends no click.
				if ((Math.abs(tmp_finger.x-event.getX(0)) < min_move)&&(Math.abs(tmp_finger.y-event.getY(0)) < min_move))
				{
					if (tmp_finger.t_up > tmp_finger.t_down && tmp_finger.t_up - tmp_finger.t_down < 300 && Common.rc_task != null) {
						
							Log.i("RemoteControl", "m_isLeft is true");
							m_isLeft = true;
							String sendMsg = String
									.format(Common.MOUSETAP,
											0,
											"click",
											String.valueOf(System
													.currentTimeMillis()));
							Common.rc_task.sendMessage(sendMsg.getBytes());
						
					} else if (tmp_finger.t_up > tmp_finger.t_down && tmp_finger.t_up - tmp_finger.t_down > 700 && Common.rc_task != null) {
						
							Log.i("RemoteControl", "m_isLeft is false");
							m_isLeft = false;
							String sendMsg = String
									.format(Common.MOUSETAP,
											1,
											"click",
											String.valueOf(System
													.currentTimeMillis()));
							Common.rc_task.sendMessage(sendMsg.getBytes());
						
					}
				}			
				Log.i("onTouch", "Up ");
				Log.i("onTouch", "tmp:" + tmp_finger.x + "," + tmp_finger.y);
				Log.i("onTouch", "event:" + event.getX(0) + "," + event.getY(0));
				break;
				
			case MotionEvent.ACTION_MOVE:
				Log.d("=============", "ACTION_MOVE1");
				Finger tmp_finger_move = fingerMap.get(0);
				Log.d("=============", "After start (x,y) = ("+tmp_finger_move.x+","+tmp_finger_move.y+")");
				
				// The offset is previous point minus current point, truncated to int. Example:
				// previous (100,200) and current (110,195) give "-10" and "5".
				if ((Common.rc_task != null) && 
					((Math.abs(tmp_finger_move.x - event.getX(0)) > move_threshold)||
					(Math.abs(tmp_finger_move.y - event.getY(0)) > move_threshold)))
				{	
					if(move_send_times < 1)
					{
						Log.d("=============", "ACTION_MOVE2");
						m_isMove = true;
					
						String sendMsg = String.format(
								Common.MOVE,
								String.valueOf((int) (tmp_finger_move.x - event.getX(0))),
								String.valueOf((int) (tmp_finger_move.y -event.getY(0))),
								String.valueOf(System.currentTimeMillis()));
						
							Common.rc_task.sendMessage(sendMsg.getBytes());
					}
					else
					 {
						move_send_times = 0;
							
					 }
					Log.d("=============", "Before end (x,y) = ("+tmp_finger_move.x+","+tmp_finger_move.y+")");
					// The reference point moves only when the threshold is passed, so motions of 3
					// px or less add up until they exceed it.
					tmp_finger_move.x = event.getX(0);
					tmp_finger_move.y = event.getY(0);
					Log.d("=============", "After end (x,y) = ("+tmp_finger_move.x+","+tmp_finger_move.y+")");
					Log.d("=============", "ACTION_MOVE3");
				}
				
				time_count = System.currentTimeMillis();
				
				break;

			}
			// Returning false after a tap lets the view's click handling run, and returning true
			// after a drag suppresses it.
			return m_isMove;
		}
	};

	FrameLayout layout_touch;

	/**
	 * Uses the Wi-Fi address when it is non-zero, formatted as a dotted string. Otherwise it
	 * returns the first non-loopback IPv4 address found on any interface, and returns null if
	 * there is none or if listing the interfaces throws.
	 */
	private String getSystemAddress()
	{
		String rtn = null;
		WifiManager wifimanage = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiinfo = wifimanage.getConnectionInfo();
		int ipa = wifiinfo.getIpAddress();

		if (ipa != 0)
			rtn = Formatter.formatIpAddress(ipa);
		else
		{
			try
			{
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
						.hasMoreElements();)
				{

					NetworkInterface intface = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intface
							.getInetAddresses(); enumIpAddr.hasMoreElements();)
					{
						InetAddress inetAddr = enumIpAddr.nextElement();
						if (!inetAddr.isLoopbackAddress())
						{
							String sAddr = inetAddr.getHostAddress();
							boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);

							if (isIPv4)
								return inetAddr.getHostAddress();
						}
					}
				}
			}
			catch (SocketException e)
			{
				Log.e(TAG, e.toString());
			}
		}
		return rtn;
	}

	// GOOGLE
	@Override
	protected void onStart()
	{
		super.onStart();
		// Paired with activityStop in onStop so analytics sees each visible period of the
		// activity.
		EasyTracker.getInstance().activityStart(this);
	}

	// GOOGLE
	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}
