/*
 * Click handler that stores level 1 on the AppTraining before calling finish, so the level is set
 * when it closes.
 */
package com.bravalia.juicedefender;

import android.view.View;

final class AppTrainingLevel1Listener implements View.OnClickListener {

	private AppTraining training;
	
	AppTrainingLevel1Listener(AppTraining training) {
		this.training = training;
	}
	public final void onClick(View v) {
		this.training.level = 1;
		this.training.finish();
	}

}
