package com.bravalia.juicedefender;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

final class BluetoothDeviceAdapter extends ArrayAdapter<ListItem> {
	private BluetoothDevices devices;
	private final List<ListItem> items;
	private final LayoutInflater inflater;
	public BluetoothDeviceAdapter(BluetoothDevices context, Activity activity, List<ListItem> items) {
		super(activity, 0, items);
		this.devices = context;
		this.items = items;
		inflater = activity.getLayoutInflater();
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView==null || convertView.getTag()==null) {
			convertView = inflater.inflate(R.layout.btdeviceentry, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.devicename);
			holder.subtitle = (TextView) convertView.findViewById(R.id.devicechoice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		BluetoothDevices bt = devices;
		ListItem item = items.get(position);
		holder.title.setText(item.title);
		switch (item.position) {
		case 0: holder.subtitle.setText(bt.getString(R.string.select)); break;
		case 1: 
		default: holder.subtitle.setText(bt.getString(R.string.enable));
		}
		holder.subtitle.getBackground().setLevel(Math.min(item.position, 1));
		holder.subtitle.setTextColor(bt.getResources().getColor(item.position==0? R.color.text_checkable : R.color.text_checked));
		holder.subtitle.postInvalidate();
		return convertView;
	}	
}
