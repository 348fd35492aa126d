package com.bravalia.juicedefender;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

final class MarketClickListener implements View.OnClickListener {

	private Main mainActivity;

	MarketClickListener(Main mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * Opens the store page and finishes only if a handler exists; otherwise it shows a toast and
	 * opens the uninstall screen for this package.
	 */
	public final void onClick(View v) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=com.bravalia.juicedefender"));
			mainActivity.startActivity(i);
			mainActivity.finish();
		} catch (ActivityNotFoundException nfe) {
			Toast
					.makeText(mainActivity,
							"Market app not found! Please update manually", Toast.LENGTH_LONG).show();
			mainActivity
					.startActivity(new Intent(
							Intent.ACTION_DELETE,
							Uri.parse("package:com.bravalia.juicedefender")));
		}
	}

}
