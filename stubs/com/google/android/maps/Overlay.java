// Stand-in for the Google Maps add-on (com.google.android.maps), which cannot be had: only the members JuiceDefender calls.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

/** Something drawn over a MapView that may take its touches. */
public abstract class Overlay {

	public interface Snappable {
		boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView);
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}
}
