/*
 * Click handler that stores level 5 on the AppTraining before calling finish, so the level is set
 * when it closes.
 */
package com.bravalia.juicedefender;

import android.view.View;

final class AppTrainingLevel5Listener implements View.OnClickListener {

	private AppTraining training;
	
	AppTrainingLevel5Listener(AppTraining training) {
		this.training = training;
	}
	public final void onClick(View v) {
		this.training.level = 5;
		this.training.finish();
	}

}
