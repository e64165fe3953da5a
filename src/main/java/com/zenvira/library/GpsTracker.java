package com.zenvira.library;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Measures the distance travelled along the GPS fixes received since start or the last reset.
 * Once started it listens to the GPS provider, except between pause and resume.
 */
public class GpsTracker implements LocationListener {
    private final LocationManager manager;
    private boolean running = false;
    private boolean listening = false;
    private Location lastFix = null;
    private float distance = 0.0f;

    public GpsTracker(Activity activity) {
        manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        reset();
        running = true;
        resume();
    }

    public void pause() {
        if (listening) {
            manager.removeUpdates(this);
            listening = false;
        }
    }

    /**
     * Listens again after a pause; does nothing before start.
     */
    public void resume() {
        if (running && !listening) {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            listening = true;
        }
    }

    public void reset() {
        lastFix = null;
        distance = 0.0f;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The distance in metres along the fixes since start or the last reset.
     */
    public float getLastPosition() {
        return distance;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (lastFix != null) {
            distance += lastFix.distanceTo(location);
        }
        lastFix = location;
    }

    // Abstract before API 30, so older systems need them here.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
