/*
 * Lets the user edit one server record and write it back. onCreate takes the server in
 * Common.m_selectServer and fills six text fields from it. Every way out (the title or back image,
 * the OK button, or the hardware back key) runs the same steps: copy the trimmed text back into
 * that object, put it back into Common.m_ServerList at Common.m_selectPosition unless that is -1,
 * save with Common.saveServerInfo, then finish. The caller must set Common.m_selectServer to a
 * non-null server, and set Common.m_selectPosition, before starting this screen.
 */
package net.jaldanix.unipccremotecontrol;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

public class RC_Server extends Activity{
	
	ImageView btn_title;
	ImageView btn_back;
	ImageButton btn_ok;
	
	EditText edit_Name;
	EditText edit_IP;
	EditText edit_account;
	EditText edit_password;
	EditText edit_mac;
	EditText edit_TCP;
	
	private boolean isConnect;
	private RC_ServerInfo m_server = null;
	
	/**
	 * Shared by the title image and the back image; saves the form exactly as the OK button does.
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == btn_title || v == btn_back)
			{
				m_server.ServerName = edit_Name.getText().toString().trim();
				m_server.ServerIP = edit_IP.getText().toString().trim();
				m_server.Account = edit_account.getText().toString().trim();
				m_server.Password = edit_password.getText().toString().trim();
				m_server.ServerMAC = edit_mac.getText().toString().trim();
				try {
					// Integer.parseInt accepts a leading sign, so text such as "-5" is stored as
					// it stands; only text that cannot be parsed keeps the old port.
					m_server.TCPPort = Integer.parseInt(edit_TCP.getText().toString().trim());
				} catch (NumberFormatException e) {
				}
				
				Common.m_selectServer = m_server;
				
				// -1 means the server has no list slot. It is then saved without being put back
				// into the list or made Common.m_Server.
				if(Common.m_selectPosition!=-1){
					Common.m_ServerList.remove(Common.m_selectPosition);
					Common.m_ServerList.add(Common.m_selectPosition, m_server);
					Common.m_Server = m_server;
				}
				
				Common.saveServerInfo(RC_Server.this);
				finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_server);
		
		// m_server is the same object as Common.m_selectServer, so each save changes that object
		// in place. If it is null, the setText calls below throw.
		m_server = Common.m_selectServer;
		
		// True only when the server being edited is the very object held in Common.m_Server
		// (reference comparison, not equals).
		if(Common.m_selectServer==Common.m_Server)
			isConnect=true;
		else
			isConnect=false;
		
		btn_ok = (ImageButton)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				m_server.ServerName = edit_Name.getText().toString().trim();
				m_server.ServerIP = edit_IP.getText().toString().trim();
				m_server.Account = edit_account.getText().toString().trim();
				m_server.Password = edit_password.getText().toString().trim();
				m_server.ServerMAC = edit_mac.getText().toString().trim();
				// An empty or non-numeric port keeps the server's old port; the other fields are
				// saved.
				try {
					m_server.TCPPort = Integer.parseInt(edit_TCP.getText().toString().trim());
				} catch (NumberFormatException e) {
				}
				
				Common.m_selectServer = m_server;
				
				if(Common.m_selectPosition != -1){
					// The entry is removed and then inserted at the same index, so the edited
					// server keeps its place in the list and the other rows do not move.
					Common.m_ServerList.remove(Common.m_selectPosition);
					Common.m_ServerList.add(Common.m_selectPosition, m_server);
					Common.m_Server = m_server;
				}
				
				Common.saveServerInfo(RC_Server.this);
				finish();
			}
		});
		
		btn_title = (ImageView)findViewById(R.id.imgTitle);
		btn_title.setOnClickListener(btnClickListener);
		
		btn_back = (ImageView)findViewById(R.id.imgback);
		btn_back.setOnClickListener(btnClickListener);
		
		edit_Name = (EditText)findViewById(R.id.editDisplayName);
		edit_IP = (EditText)findViewById(R.id.editIP);
		edit_account = (EditText)findViewById(R.id.editAccount);
		edit_password = (EditText)findViewById(R.id.editPassword);
		edit_mac = (EditText)findViewById(R.id.editMAC);
		edit_TCP = (EditText)findViewById(R.id.editTCPPort);
		
		edit_Name.setText(m_server.ServerName);
		edit_IP.setText(m_server.ServerIP);
		edit_account.setText(m_server.Account);
		edit_password.setText(m_server.Password);
		edit_mac.setText(m_server.ServerMAC);
		// A new server's port is -1, so the field starts out showing "-1".
		edit_TCP.setText(String.valueOf(m_server.TCPPort));
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			m_server.ServerName = edit_Name.getText().toString().trim();
			m_server.ServerIP = edit_IP.getText().toString().trim();
			m_server.Account = edit_account.getText().toString().trim();
			m_server.Password = edit_password.getText().toString().trim();
			m_server.ServerMAC = edit_mac.getText().toString().trim();
			try {
				// Same parsing as the buttons: unparsable text leaves the previous port unchanged.
				m_server.TCPPort = Integer.parseInt(edit_TCP.getText().toString().trim());
			} catch (NumberFormatException e) {
			}
			
			Common.m_selectServer = m_server;
			
			if(Common.m_selectPosition != -1){
				Common.m_ServerList.remove(Common.m_selectPosition);
				Common.m_ServerList.add(Common.m_selectPosition, m_server);
				Common.m_Server = m_server;
			}
			
			Common.saveServerInfo(RC_Server.this);
			finish();
			// Returns false even though the back key was handled here and the screen has already
			// finished.
			return false;
		}else
			return super.onKeyDown(keyCode, event);
	}
}
