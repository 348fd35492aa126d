package com.bravalia.juicedefender;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

/**
 * Shows one learnt location (Main's request 4, extra "index"): its area (the sample's base location, radius its
 * accuracy) and its target point (the average location). Editing moves both in the sample itself; leaving without
 * saving puts them back.
 */
public class MapLocation extends MapActivity {

	static int areaFillColor = 0x302080ff;
	static int areaStrokeColor = 0xff2080ff;
	static int targetStrokeColor = 0xffff6020;
	static int targetFillColor = 0x80ff6020;
	static int fixAccuracyColor = 0x3020c020;
	static int fixColor = 0xc020c020;

	LocationSample place;
	Location center;
	Location target;
	float radius;
	boolean editing;
	boolean tracking;
	boolean singleFix;
	Location currentFix;
	LocationManager locationManager;
	LocationListener locationListener;
	View statusView;

	private Location savedCenter;
	private Location savedTarget;
	private MapView mapView;
	private TextView labelView;
	private View editView;
	private View closeView;
	private View saveView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maplocation);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new MapLocationListener(this);
		place = Database.getLocation(getIntent().getIntExtra("index", -1));
		center = place.getBase();
		target = place.getAverage();
		place.label = place.buildLabel();

		mapView = (MapView) findViewById(R.id.mapview);
		mapView.getOverlays().add(new LocationOverlay(this));
		MapController controller = mapView.getController();
		controller.setCenter(toGeoPoint(center.getLatitude(), center.getLongitude()));
		// About 100 pixels for the area's radius: at zoom 0 a pixel is 156543 m (the equator's 40075 km over 256 pixels)
		controller.setZoom((int) (Math.log(15654300 / Math.max(radius, 1F)) / Math.log(2)));

		labelView = (TextView) findViewById(R.id.maplabel);
		statusView = findViewById(R.id.mapstatus);
		editView = findViewById(R.id.mapedit);
		closeView = findViewById(R.id.mapclose);
		saveView = findViewById(R.id.mapsave);
		editView.setOnClickListener(new LocationPrompt(this, (CheckBox) closeView, (CheckBox) editView));
		closeView.setOnClickListener(new FinishClickListener(this));
		saveView.setOnClickListener(new MapLocationSaveListener(this));
		refreshViews();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	static GeoPoint toGeoPoint(double latitude, double longitude) {
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	/** Starts editing (after the prompt): the area and target take drags, GPS looks for one fix to show. */
	static void startEditing(MapLocation mapLocation) {
		mapLocation.savedCenter = new Location(mapLocation.center);
		mapLocation.savedTarget = new Location(mapLocation.target);
		mapLocation.editing = true;
		mapLocation.tracking = true;
		mapLocation.singleFix = true;
		mapLocation.refreshViews();
		mapLocation.runOnUiThread(new LocationUpdateTask(mapLocation));
		Database.logInfo("JuiceDefender.Map", "Editing location " + mapLocation.place.getAverageProvider());
	}

	/** The fix looked for has come: show it. */
	static void finishTracking(MapLocation mapLocation) {
		mapLocation.singleFix = false;
		mapLocation.statusView.setEnabled(true);
		((TextView) mapLocation.statusView).setText(mapLocation.getString(R.string.mapfix, (int) mapLocation.currentFix.getAccuracy()));
		refreshMap(mapLocation);
	}

	static void refreshMap(MapLocation mapLocation) {
		mapLocation.mapView.postInvalidate();
	}

	/** The area has been dragged: show what it will be saved as. */
	void onAreaChanged() {
		labelView.setText(place.buildLabel());
	}

	void refreshViews() {
		labelView.setText(place.label);
		editView.setVisibility(editing ? View.GONE : View.VISIBLE);
		closeView.setVisibility(editing ? View.GONE : View.VISIBLE);
		saveView.setVisibility(editing ? View.VISIBLE : View.GONE);
		if (!tracking) {
			locationManager.removeUpdates(locationListener);
			statusView.setVisibility(View.GONE);
		}
		mapView.postInvalidate();
	}

	/** Leaving without saving: the sample gets back what it had (before the screen it returns to reads it). */
	@Override
	protected void onPause() {
		if (isFinishing() && editing) {
			center.set(savedCenter);
			target.set(savedTarget);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}
}
