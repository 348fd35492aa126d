/*
 * Starts info gathering on the IGT screen. It shows a progress dialog, disables the start box,
 * takes the selected radio button's label as the gathering type and hands it to a
 * WaitForActivityRunnable on a new thread.
 */
package com.bravalia.juicedefender;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

final class InfoGatherClickListener implements View.OnClickListener {
	final IGT owner;
	private final CheckBox startBox;
	private final RadioGroup typeGroup;
	
	InfoGatherClickListener(IGT owner, CheckBox startBox, RadioGroup typeGroup) {
		this.owner = owner;
		this.startBox = startBox;
		this.typeGroup = typeGroup;
	}
	
	@Override
	public final void onClick(View v) {
		ProgressDialog.show(owner, "Gathering info", "Please wait...");
		startBox.setEnabled(false);
		int id = typeGroup.getCheckedRadioButtonId();
		// Needs a checked radio button, since an id of -1 finds no view.
		String type = ((RadioButton)owner.findViewById(id)).getText().toString();
		new Thread(new WaitForActivityRunnable(this, type)).start();
	}
}
