/*
 * Lists the servers in Common.m_ServerList and acts on the one selected. A tap toggles the
 * selection (Common.m_selectServer and Common.m_selectPosition) and shows it by row colour. A long
 * press or the settings button opens RC_Server for the selected server. Add appends an empty
 * server and opens it for editing; delete removes the selected server and saves. Power on sends a
 * wake request through RC_WOL on a background thread. Power off and restart send a command through
 * Common.rc_task and close this screen. onResume refreshes the adapter, so edits saved by
 * RC_Server show up when the user returns.
 */
package net.jaldanix.unipccremotecontrol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

public class RC_ServerList extends Activity{
	
	private static final String TAG = "RC_ServerList";
	private ImageView btn_title;
	private ImageButton btn_add;
	private ImageButton btn_delete;
	private ImageButton btn_poweron;
	private ImageButton btn_poweroff;
	private ImageButton btn_restart;
	private ImageButton btn_settings;
	private ImageView btn_back;
	private ListView lst_server;
	private RC_ServerInfoAdapter adapter;
	private RC_ServerInfo m_selectServer = null;
	
	
	PopupWindow pw;
	View vPopupWindow;
	ScrollView scrollview;
	
	EditText edit_Name;
	EditText edit_IP;
	EditText edit_account;
	EditText edit_password;
	EditText edit_mac;
	EditText edit_TCP;
	
	/**
	 * The row view now highlighted dark gray, or null if none is; a second tap on the same view
	 * deselects it.
	 */
	private View pre_view;
	
	private boolean DestroyFlag = false;
	
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Log.i(TAG, "In th Menu List");
			
			if (v == btn_add || v == btn_delete) {
				if (v == btn_add) {
					// A new, empty server is selected and opened in the editor, as a long press does.
					Common.m_selectServer = new RC_ServerInfo();
					Common.m_ServerList.add(Common.m_selectServer);
					// The last index, so RC_Server's save writes the edited server back into this
					// same new slot.
					Common.m_selectPosition = Common.m_ServerList.size() - 1;
					
					Intent intent = new Intent(RC_ServerList.this, RC_Server.class);
					RC_ServerList.this.startActivity(intent);
				} else if (Common.m_selectServer != null) {
					// RC_ServerInfo does not override equals, so this removes the exact selected
					// object. Delete does nothing when nothing is selected.
					Common.m_ServerList.remove(Common.m_selectServer);
					Common.m_selectServer = null;
					Common.saveServerInfo(RC_ServerList.this);
					adapter.notifyDataSetChanged();
				}
			} else if (v == btn_poweron) {
				Log.i(TAG, "Button_Power_On_Click");
				
				if(Common.m_selectServer!=null)
				{
					Log.i(TAG, "Call_Process_Power_On");
					// Needs only a selected server, not a live rc_task.
					// The packet goes out on its own thread: Android allows no network call on this one.
					final RC_ServerInfo server = Common.m_selectServer;
					new Thread(new Runnable() {
						@Override
						public void run() {
							RC_WOL.power_on_pc(server);
						}
					}).start();
				}
			} else if (v == btn_poweroff){
				// With no connection task, power off does nothing and the screen stays open.
				if (Common.rc_task == null)
					return;

				// The current time in milliseconds is formatted into the command template, and the
				// result is sent as bytes in the platform default charset.
				Common.rc_task.sendMessage(String.format(Common.PC_SHUTDOWN, String.valueOf(System.currentTimeMillis())).getBytes());
				RC_ServerList.this.finish();
			} else if (v == btn_restart) {
				if (Common.rc_task == null)
					return;

				// Same as power off but with the restart template; the screen closes right after
				// sending.
				Common.rc_task.sendMessage(String.format(Common.PC_RESTART, String.valueOf(System.currentTimeMillis())).getBytes());
				RC_ServerList.this.finish();
			} else if (v == btn_settings) {
				// Settings opens the editor only when a server is selected, on the position stored
				// by the last tap or long press.
				if (Common.m_selectServer != null) {
					Log.d(TAG, "selected server ip: " + Common.m_selectServer.ServerIP);
					Log.d(TAG, "selected server mac: " + Common.m_selectServer.ServerMAC);
					Log.d(TAG, "selected server name: " + Common.m_selectServer.ServerName);
					
					Intent intent = new Intent(RC_ServerList.this, RC_Server.class);
					RC_ServerList.this.startActivity(intent);
				}
			} else if (v == btn_title || v == btn_back) {
				finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serverlist);
		
		btn_add = (ImageButton)findViewById(R.id.btn_add);
		btn_add.setOnClickListener(btnClickListener);
		
		btn_delete = (ImageButton)findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(btnClickListener);
		
		btn_poweron = (ImageButton)findViewById(R.id.btn_poweron);
		btn_poweron.setOnClickListener(btnClickListener);
		
		btn_poweroff = (ImageButton)findViewById(R.id.btn_poweroff);
		btn_poweroff.setOnClickListener(btnClickListener);
		
		btn_restart = (ImageButton)findViewById(R.id.btn_restart);
		btn_restart.setOnClickListener(btnClickListener);
		
		btn_settings = (ImageButton)findViewById(R.id.btn_settings);
		btn_settings.setOnClickListener(btnClickListener);
		
		btn_title = (ImageView)findViewById(R.id.imgTitle);
		btn_title.setOnClickListener(btnClickListener);
		
		btn_back = (ImageView)findViewById(R.id.imgback);
		btn_back.setOnClickListener(btnClickListener);
		
		lst_server = (ListView)findViewById(R.id.list_server);
		adapter = new RC_ServerInfoAdapter(this, R.layout.server_item, Common.m_ServerList);
		
		// Single choice mode is set, but the visible highlight comes from the background colours
		// set in the click handler.
		lst_server.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lst_server.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped server is selected first and cleared below if this was a second tap.
				// Common.m_selectPosition keeps the tapped index even then.
				Common.m_selectServer = (RC_ServerInfo) parent.getItemAtPosition(position);
				Common.m_selectPosition = position;
				
				// This compares View objects. It works because the adapter gives each position the
				// same cached View until notifyDataSetChanged. Example: tap row 2, and it turns
				// dark gray and is selected. Tap row 3, and row 2 goes black while row 3 turns
				// dark gray. Tap row 3 again, and it goes black with nothing selected.
				if(pre_view==view) {
					view.setBackgroundColor(Color.BLACK);
					pre_view = null;
					Common.m_selectServer = null;
				}
				else {
					if(pre_view!=null)
				    	pre_view.setBackgroundColor(Color.BLACK);
				    pre_view = view;
				    view.setBackgroundColor(Color.DKGRAY);
				}
				
				if (Common.m_selectServer != null) {
					Log.d(TAG, "selected server ip: " + Common.m_selectServer.ServerIP);
					Log.d(TAG, "selected server mac: " + Common.m_selectServer.ServerMAC);
					Log.d(TAG, "selected server name: " + Common.m_selectServer.ServerName);
				}
			}

		});
		
		lst_server.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG,"in onLongClick");
				// A long press selects without changing the row highlight and opens the editor for
				// that server. It is consumed, so no item click follows it.
				Common.m_selectServer = (RC_ServerInfo) parent.getItemAtPosition(position);
				Common.m_selectPosition = position;
				if (Common.m_selectServer != null) {
					Log.d(TAG, "selected server ip: " + Common.m_selectServer.ServerIP);
					Log.d(TAG, "selected server mac: " + Common.m_selectServer.ServerMAC);
					Log.d(TAG, "selected server name: " + Common.m_selectServer.ServerName);
					
					Intent intent = new Intent(RC_ServerList.this, RC_Server.class);
					RC_ServerList.this.startActivity(intent);
				}
				
				return true;
			}
			
        });
		
		lst_server.setAdapter(adapter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Clears the adapter's row cache and redraws. pre_view may then refer to a row that is no
		// longer shown.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		// Rebuilds the rows, so names and IPs changed in RC_Server, or a newly added server,
		// appear on return.
		adapter.notifyDataSetChanged();
		super.onResume();
		
	}

	@Override
	public void onDestroy() {		
		super.onDestroy();
	}
	

}
