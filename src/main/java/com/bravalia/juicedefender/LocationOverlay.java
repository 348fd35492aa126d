/*
 * Draws and edits an area kept in a MapLocation. It shows a circle for the center and its accuracy
 * radius, a 25-pixel target marker, and the current fix when there is one. refresh() caches the
 * geo points; each draw turns them into pixels and saves the projection that touch handling relies
 * on, so draw must run before any move. In editing mode, a touch near the target drags it and a
 * touch near the circle's edge reshapes the circle; other touches go to the map.
 */
package com.bravalia.juicedefender;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

final class LocationOverlay extends Overlay implements Overlay.Snappable {

	public LocationOverlay(MapLocation mapLocation) {
		centerPixel = new Point();
		targetPixel = new Point();
		fixPixel = new Point();

		draggingTarget = false;
		draggingAccuracy = false;
		snapped = false;
		
		touchLocation = new Location("");
		
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.mapLocation = mapLocation;
		strokePaint.setStrokeWidth(2F);
		strokePaint.setStyle(Paint.Style.STROKE);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		refresh();
	}

	/**
	 * Divides metersToEquatorPixels by cos(latitude) because map scale grows away from the
	 * equator; for example, at 60 degrees the pixel size doubles.
	 */
	private float metersToPixels(float meters) {
		return projection.metersToEquatorPixels(meters) / (float) Math.cos(Math.toRadians(latitude));
	}

	/**
	 * Call this after the center, target or accuracy changes so the next draw uses the new values;
	 * the radius is copied from the center's accuracy.
	 */
	public final void refresh() {
		latitude = mapLocation.center.getLatitude();
		centerGeo = MapLocation.toGeoPoint(latitude, mapLocation.center.getLongitude());
		dragGeo = MapLocation.toGeoPoint(mapLocation.target.getLatitude(), mapLocation.target.getLongitude());
		mapLocation.radius = mapLocation.center.getAccuracy();
	}

	@Override
	public final void draw(Canvas canvas, MapView mapview, boolean shadow) {
		super.draw(canvas, mapview, shadow);
		// Kept for metersToPixels and for touch handling, which have no projection before the
		// first draw.
		projection = mapview.getProjection();
		projection.toPixels(centerGeo, centerPixel);
		projection.toPixels(dragGeo, targetPixel);
		radiusPixels = (int) metersToPixels(mapLocation.radius);
		fillPaint.setColor(MapLocation.areaFillColor);
		if (mapLocation.editing) {
			strokePaint.setColor(MapLocation.areaStrokeColor);
			canvas.drawCircle(centerPixel.x, centerPixel.y, radiusPixels, strokePaint);
		}
		canvas.drawCircle(centerPixel.x, centerPixel.y, radiusPixels, fillPaint);
		if (draggingAccuracy)
			canvas.drawCircle(centerPixel.x, centerPixel.y, radiusPixels, fillPaint);
		if (mapLocation.editing) {
			strokePaint.setColor(MapLocation.targetStrokeColor);
			canvas.drawCircle(targetPixel.x, targetPixel.y, 25F, strokePaint);
		}
		fillPaint.setColor(MapLocation.targetFillColor);
		canvas.drawCircle(targetPixel.x, targetPixel.y, 25F, fillPaint);
		if (draggingTarget)
			canvas.drawCircle(targetPixel.x, targetPixel.y, 25F, fillPaint);
		
		if (mapLocation.currentFix != null) {
			fixGeo = MapLocation.toGeoPoint(mapLocation.currentFix.getLatitude(), mapLocation.currentFix.getLongitude());
			projection.toPixels(fixGeo, fixPixel);
			int fixRadiusPixels = (int) metersToPixels(mapLocation.currentFix.getAccuracy());
			fillPaint.setColor(MapLocation.fixAccuracyColor);
			canvas.drawCircle(fixPixel.x, fixPixel.y, fixRadiusPixels, fillPaint);
			fillPaint.setColor(MapLocation.fixColor);
			canvas.drawCircle(fixPixel.x, fixPixel.y, 15F, fillPaint);
		}
	}

	@Override
	public final boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
		return false;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event, MapView mapView) {
		if (!mapLocation.editing) {
			super.onTouchEvent(event, mapView);
			return false;
		}
		boolean handled = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) event.getX();
			int y = (int) event.getY();
			int dx = Math.abs(centerPixel.x - x);
			int dy = Math.abs(centerPixel.y - y);
			int centerDistance = (int) Math.sqrt((dx * dx) + (dy * dy));
			dx = Math.abs(targetPixel.x - x);
			dy = Math.abs(targetPixel.y - y);
			int targetDistance = (int) Math.sqrt((dx * dx) + (dy * dy));
			// The target wins if both are near. The edge counts from either side: with a 100-pixel
			// radius, any touch 76 to 124 pixels from the center counts.
			if (targetDistance < 25)
				draggingTarget = true;
			else if (Math.abs(centerDistance - radiusPixels) < 25)
				draggingAccuracy = true;
			else {
				handled = false;
				super.onTouchEvent(event, mapView);
			}
			break;

		case MotionEvent.ACTION_UP:
			draggingTarget = false;
			draggingAccuracy = false;
			break;

		case MotionEvent.ACTION_MOVE:
			if (draggingTarget) {
				dragGeo = projection.fromPixels((int) event.getX(), (int) event.getY());
				mapLocation.target.setLatitude(dragGeo.getLatitudeE6() / 1E6F);
				mapLocation.target.setLongitude(dragGeo.getLongitudeE6() / 1E6F);
				// A target dragged outside the circle turns the drag into a resize that follows
				// it; snapped records this so the resize below skips its containment check.
				draggingAccuracy = mapLocation.target.distanceTo(mapLocation.center) > mapLocation.radius;
				snapped = draggingAccuracy;
				if (!draggingAccuracy) {
					mapView.postInvalidate();
					break;
				}
			}
			if (draggingAccuracy) {
				GeoPoint touchGeo = projection.fromPixels((int) event.getX(), (int) event.getY());
				touchLocation.setLongitude(touchGeo.getLongitudeE6() / 1E6F);
				touchLocation.setLatitude(touchGeo.getLatitudeE6() / 1E6F);
				float distance = touchLocation.distanceTo(mapLocation.center);
				// The far edge stays fixed and the near edge lands on the touch. For example, with
				// radius 100 m and a touch 300 m away, shift is 1/6, the weights are 2/3 and 1/3,
				// the center moves 100 m toward the touch, and the radius becomes 200 m.
				float shift = (mapLocation.radius * 0.5F) / distance;
				double latitude = (mapLocation.center.getLatitude()
						* (0.5F + shift) + touchLocation.getLatitude()
						* (0.5F - shift));
				double longitude = (mapLocation.center.getLongitude()
						* (0.5F + shift) + touchLocation.getLongitude()
						* (0.5F - shift));
				float newRadius = 0.5F * mapLocation.radius + 0.5F * distance;
				Location location = new Location(mapLocation.center);
				location.setLatitude(latitude);
				location.setLongitude(longitude);
				// Unless snapped, a circle that would no longer contain the target is rejected.
				if (snapped
						|| location.distanceTo(mapLocation.target) < newRadius) {
					mapLocation.center.setLatitude(latitude);
					mapLocation.center.setLongitude(longitude);
					mapLocation.center.setAccuracy(newRadius);
					refresh();
				}
				mapView.postInvalidate();
				// The redraw and the notification happen even when the new circle was rejected.
				mapLocation.onAreaChanged();
			} else {
				handled = false;
				super.onTouchEvent(event, mapView);
			}
			break;

		default:
			handled = false;
			break;
		}
		return handled;
	}

	private MapLocation mapLocation;
	private GeoPoint centerGeo,dragGeo,fixGeo;
	private Projection projection;
	private double latitude;
	/**
	 * The dragging flags last from touch down until touch up.
	 */
	private boolean snapped, draggingAccuracy, draggingTarget;
	private Paint strokePaint, fillPaint;
	private Point centerPixel, targetPixel, fixPixel;
	private int radiusPixels;
	private Location touchLocation;
}
