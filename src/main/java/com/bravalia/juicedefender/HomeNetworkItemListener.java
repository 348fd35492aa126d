package com.bravalia.juicedefender;

import android.content.DialogInterface;

import java.util.ArrayList;

final class HomeNetworkItemListener implements DialogInterface.OnClickListener {
	private Main main;
	private final ArrayList items;
	HomeNetworkItemListener(Main main, ArrayList items) {
		this.main = main; 
		this.items = items;
	}

	@Override
	public final void onClick(DialogInterface dialog, int pos) {
		Database.putBoolean(969435521, pos>0);
		Database.putString(127547502, (String) items.get(pos));
		main.refreshControls();
	}
}
