/*
 * Shows the welcome screen: the search button starts RC_Search and the skip button starts
 * RemoteControl.
 */
package net.jaldanix.unipccremotecontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class RC_Welcome extends Activity{
	
		
	private Button btn_search, btn_skip;
	/**
	 * One listener serves both buttons and tells them apart by comparing the clicked view with
	 * each field.
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener(){

	
		@Override
		public void onClick(View v) {
			
			if ( v == btn_search){
				Intent i = new Intent(RC_Welcome.this,RC_Search.class);
				startActivity(i);				
			}

			if ( v == btn_skip){
				Intent i = new Intent(RC_Welcome.this,RemoteControl.class);
				startActivity(i);				
			}			
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_welcome);
		// The buttons can be looked up only after setContentView has inflated the layout.
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(btnClickListener);

		btn_skip = (Button) findViewById(R.id.btn_skip);
		btn_skip.setOnClickListener(btnClickListener)	;	
	}

	
}
