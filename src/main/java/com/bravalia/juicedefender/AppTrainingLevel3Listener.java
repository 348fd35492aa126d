/*
 * Click handler that stores level 3 on the AppTraining before calling finish, so the level is set
 * when it closes.
 */
package com.bravalia.juicedefender;

import android.view.View;

final class AppTrainingLevel3Listener implements View.OnClickListener {

	private AppTraining training;
	
	AppTrainingLevel3Listener(AppTraining training) {
		this.training = training;
	}
	public final void onClick(View v) {
		this.training.level = 3;
		this.training.finish();
	}

}
