/*
 * Shows each server's name and IP in a list row. It keeps one inflated row per position in
 * PosViewMap and ignores convertView. getView inflates and stores a row the first time a position
 * is asked for, then hands back that same View and refreshes its text. notifyDataSetChanged
 * empties the cache, so every row is inflated again on the next pass.
 */
package net.jaldanix.unipccremotecontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class RC_ServerInfoAdapter  extends ArrayAdapter<RC_ServerInfo> {
	
	Context context;
	int ResourceId;
	List<RC_ServerInfo> serverList = null;
	/**
	 * Maps a list position to its row view. The same position yields the same View object until
	 * notifyDataSetChanged clears the map.
	 */
	HashMap<Integer,View> PosViewMap = new HashMap<Integer, View>();
	
	public RC_ServerInfoAdapter(Context _context, int textViewResourceId, List<RC_ServerInfo> objects) {
		super(_context, textViewResourceId, objects);
	
		context = _context;
		ResourceId = textViewResourceId;
		serverList = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		ServerHolder holder = null;
		// The cache is keyed only by position. convertView is never used, so the list's own view
		// recycling is bypassed.
		if(PosViewMap.get(position)==null)
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(ResourceId, parent, false);

			holder = new ServerHolder();
			holder.ServerName = (TextView)row.findViewById(R.id.txtServerName);
			holder.IP = (TextView)row.findViewById(R.id.txtServerIP);
			holder._position = position;

			PosViewMap.put(position, row);
			row.setTag(holder);
		}
		else
		{
			row = PosViewMap.get(position);
			holder = (ServerHolder)row.getTag();
		}
		
		// The text is set on both paths, so a cached row still shows the current name and IP of
		// the server at that position.
		RC_ServerInfo oServerInfo = getItem(position);
		
		holder.ServerName.setText(oServerInfo.ServerName);
		holder.IP.setText(oServerInfo.ServerIP);
		
		
		holder._position = position;
	
		return row;		
	}
	
	
	@Override
	public void notifyDataSetChanged() {
		// Cleared before the base call, so the redraw it triggers inflates fresh rows. A
		// background colour set on an old row does not carry over to the new one.
		PosViewMap.clear();
		super.notifyDataSetChanged();
	}

	public static class ServerHolder
	{
		TextView ServerName;
		TextView IP; 
		int _position;
	}
}
