// Stand-in for the Google Maps add-on (com.google.android.maps), which cannot be had: only the members JuiceDefender calls.
// A plain view that draws no map: it places its overlays by a Web Mercator projection of 256-pixel tiles
// and hands them its canvas and touches, as the add-on's MapView does.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private static final double EARTH_CIRCUMFERENCE = 40075016.686;

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) {
					out = new Point();
				}
				out.x = (int) Math.round(worldX(in) - worldX(center) + getWidth() / 2);
				out.y = (int) Math.round(worldY(in) - worldY(center) + getHeight() / 2);
				return out;
			}

			public GeoPoint fromPixels(int x, int y) {
				double size = worldSize();
				double wx = worldX(center) + x - getWidth() / 2;
				double wy = worldY(center) + y - getHeight() / 2;
				double lon = wx / size * 360.0 - 180.0;
				double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * wy / size))));
				return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
			}

			public float metersToEquatorPixels(float meters) {
				return (float) (meters * worldSize() / EARTH_CIRCUMFERENCE);
			}
		};
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, zoom);
	}

	private double worldX(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180.0) / 360.0 * worldSize();
	}

	private double worldY(GeoPoint p) {
		double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
