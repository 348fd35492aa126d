/*
 * Click listener that calls finish on the owning MapLocation whenever its attached view is
 * clicked.
 */
package com.bravalia.juicedefender;

import android.view.View;
import android.view.View.OnClickListener;

final class FinishClickListener implements OnClickListener {
  private MapLocation owner;

  FinishClickListener(MapLocation owner) {
	  this.owner = owner;
  }

  public final void onClick(View v)
  {
	  this.owner.finish();
  }
}
