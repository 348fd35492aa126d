package com.bravalia.juicedefender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	private ActivityController<MapLocation> controller;
	private MapLocation map;
	private MapView mapView;

	/** The Service learns a location: the WiFi fix, blended towards the cell fix 1 km north, under the AP's BSSID and SSID. */
	@Before
	public void learnAndOpen() {
		Location cell = fix(45.009, 9.0, 900F);
		Location wifi = fix(45.0, 9.0, 300F);
		Database.saveLocation(new LocationSample(cell, wifi, "00:11:22:33:44:55", "HomeNet"));
		Database.reloadLocations();
		// Main: the row's "view" radio sets configurelocation (1-based), viewLocation starts request 4
		Database.putInteger(1280752795, 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapLocation.class).putExtra("index", Database.getInt(1280752795) - 1);
		controller = Robolectric.buildActivity(MapLocation.class, intent).setup();
		map = controller.get();
		mapView = (MapView) map.findViewById(R.id.mapview);
	}

	@Test
	public void aStoredLocationOpensOnTheMap() {
		LocationSample place = Database.getLocation(0);
		assertEquals("HomeNet (" + (int) place.getBaseAccuracy() + " m)", text(R.id.maplabel));
		Point area = pixel(place.getBase());
		assertEquals(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2), area);
		Point target = pixel(place.getAverage());
		assertTrue(target.y > area.y && target.y < mapView.getHeight());
		assertEquals(View.VISIBLE, map.findViewById(R.id.mapedit).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.mapsave).getVisibility());
	}

	@Test
	public void aFixWithoutAccuracyIsLearntToo() {
		Database.saveLocation(new LocationSample(fix(46.009, 9.0, 900F), fix(46.0, 9.0, 0F), "66:77:88:99:aa:bb", "Office"));
		Database.reloadLocations();
		assertEquals(2, Database.getLocations().size());
	}

	@Test
	public void editingMovesTheTargetAndSavingWritesItBack() {
		LocationSample place = Database.getLocation(0);
		float area = place.getBaseAccuracy();
		double latitude = place.getAverage().getLatitude();
		startEditing();
		Point target = pixel(place.getAverage());
		drag(target.x, target.y, target.x - 150, target.y + 100);
		map.findViewById(R.id.mapsave).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		Database.reloadLocations();
		LocationSample saved = Database.getLocation(0);
		assertTrue(saved.getAverage().getLatitude() < latitude - 0.001);
		// Dragged out of its area, the area grew to hold it; Main's row shows both figures
		assertTrue(saved.getBaseAccuracy() > area + 100);
		assertEquals(saved.getBaseAccuracy(), saved.accuracy, 0.01F);
		assertTrue(saved.distanceFromBase(saved.getAverage()) <= saved.getBaseAccuracy() + 1);
		assertEquals("HomeNet (" + (int) saved.getBaseAccuracy() + " m)", text(R.id.maplabel));
		assertEquals(View.VISIBLE, map.findViewById(R.id.mapedit).getVisibility());
	}

	@Test
	public void finishingWithoutSavingLeavesItAsItWas() {
		LocationSample place = Database.getLocation(0);
		Location base = new Location(place.getBase());
		Location average = new Location(place.getAverage());
		startEditing();
		Point target = pixel(place.getAverage());
		drag(target.x, target.y, target.x - 150, target.y + 100);
		assertNotEquals(base.getAccuracy(), place.getBaseAccuracy(), 1F);
		map.onBackPressed();
		controller.pause();

		assertTrue(map.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());
		assertSame(base, place.getBase());
		assertSame(average, place.getAverage());
		Database.reloadLocations();
		assertSame(base, Database.getLocation(0).getBase());
	}

	@Test
	public void theOverlayTakesDragsOnlyWhileEditing() {
		LocationSample place = Database.getLocation(0);
		Location average = new Location(place.getAverage());
		Point target = pixel(average);
		drag(target.x, target.y, target.x + 20, target.y);
		assertSame(average, place.getAverage());

		startEditing();
		// Far from the point and from the area's border: nothing moves
		Location base = new Location(place.getBase());
		Point area = pixel(base);
		drag(area.x, area.y, area.x + 20, area.y);
		assertSame(base, place.getBase());
		assertSame(average, place.getAverage());
	}

	@Test
	public void aTargetMovedInsideItsAreaLeavesTheAreaAsItWas() {
		LocationSample place = Database.getLocation(0);
		Location base = new Location(place.getBase());
		startEditing();
		Point target = pixel(place.getAverage());
		drag(target.x, target.y, target.x + 20, target.y - 10);
		assertSame(base, place.getBase());
		assertTrue(place.getAverage().getLongitude() > 9.0001);
	}

	@Test
	public void draggingTheAreasBorderResizesTheArea() {
		LocationSample place = Database.getLocation(0);
		float area = place.getBaseAccuracy();
		startEditing();
		Point center = pixel(place.getBase());
		int radius = (int) (mapView.getProjection().metersToEquatorPixels(area) / Math.cos(Math.toRadians(place.getBase().getLatitude())));
		drag(center.x + radius, center.y, center.x + radius + 60, center.y);
		assertTrue(place.getBaseAccuracy() > area);
		assertEquals("HomeNet (" + (int) place.getBaseAccuracy() + " m)", text(R.id.maplabel));
	}

	@Test
	public void gpsLooksForOneFixWhileEditingAndShowsIt() {
		LocationManager manager = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager gps = shadowOf(manager);
		assertTrue(gps.getLocationUpdateListeners().isEmpty());
		startEditing();
		assertFalse(map.statusView.isEnabled());
		assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

		gps.simulateLocation(fix(45.001, 9.001, 12F));
		shadowOf(map.getMainLooper()).idle();
		assertTrue(gps.getLocationUpdateListeners().isEmpty());
		assertTrue(map.statusView.isEnabled());
		assertEquals(map.getString(R.string.mapfix, 12), text(R.id.mapstatus));
		assertEquals(45.001, map.currentFix.getLatitude(), 1E-6);
	}

	private void startEditing() {
		map.findViewById(R.id.mapedit).performClick();
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(map.getMainLooper()).idle();
		assertEquals(View.GONE, map.findViewById(R.id.mapedit).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.mapsave).getVisibility());
	}

	/** A drag on the map, which draws its overlay (the overlay learns the projection there) before each touch. */
	private void drag(int fromX, int fromY, int toX, int toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private Point pixel(Location location) {
		return mapView.getProjection().toPixels(MapLocation.toGeoPoint(location.getLatitude(), location.getLongitude()), null);
	}

	private String text(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	private static void assertSame(Location expected, Location actual) {
		assertEquals(expected.getLatitude(), actual.getLatitude(), 1E-9);
		assertEquals(expected.getLongitude(), actual.getLongitude(), 1E-9);
		assertEquals(expected.getAccuracy(), actual.getAccuracy(), 1E-3F);
	}

	private static Location fix(double latitude, double longitude, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
