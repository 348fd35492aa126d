/*
 * Click handler that stores level 0 on the AppTraining before calling finish, so the level is set
 * when it closes.
 */
package com.bravalia.juicedefender;

import android.view.View;

final class AppTrainingLevel0Listener implements View.OnClickListener {

	private AppTraining training;
	
	AppTrainingLevel0Listener(AppTraining training) {
		this.training = training;
	}
	public final void onClick(View v) {
		this.training.level = 0;
		this.training.finish();
	}
}
