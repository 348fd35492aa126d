/*
 * Receives a license mode with its entry and decides whether to retry.
 */
package com.bravalia.juicedefender;

public abstract interface  ResultCallback {
  public  abstract void onResult(Mode licenseResponse, LogEntry licScannedNew);
  public abstract boolean shouldRetry();
}
