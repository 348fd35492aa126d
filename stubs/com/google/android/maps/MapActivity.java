// Stand-in for the Google Maps add-on (com.google.android.maps), which cannot be had: only the members JuiceDefender calls.
package com.google.android.maps;

import android.app.Activity;

/** The activity a MapView lives in. */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
