/*
 * Click handler that stores level 2 on the AppTraining before calling finish, so the level is set
 * when it closes.
 */
package com.bravalia.juicedefender;

import android.view.View;

final class AppTrainingLevel2Listener implements View.OnClickListener {

	private AppTraining training;
	
	AppTrainingLevel2Listener(AppTraining training) {
		this.training = training;
	}
	public final void onClick(View v) {
		this.training.level = 2;
		this.training.finish();
	}

}
