/*
 * Click handler that stores level 4 on the AppTraining before calling finish, so the level is set
 * when it closes.
 */
package com.bravalia.juicedefender;

import android.view.View;

final class AppTrainingLevel4Listener implements View.OnClickListener {

	private AppTraining training;
	
	AppTrainingLevel4Listener(AppTraining training) {
		this.training = training;
	}
	
	public final void onClick(View v) {
		this.training.level = 4;
		this.training.finish();
	}

}
