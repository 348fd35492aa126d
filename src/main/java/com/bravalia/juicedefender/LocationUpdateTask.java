/*
 * Runnable that registers the owner's location listener for GPS updates with zero minimum time and
 * distance.
 */
package com.bravalia.juicedefender;

final class LocationUpdateTask implements Runnable {
  private MapLocation owner;

  LocationUpdateTask(MapLocation owner) {
  this.owner = owner;
}

  public final void run()
{
  this.owner.locationManager.requestLocationUpdates("gps", 0L, 0.0F, this.owner.locationListener);}
}
