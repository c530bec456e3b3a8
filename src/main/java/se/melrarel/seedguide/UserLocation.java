/*
 * Gets one location fix by registering a listener with each enabled provider and arming a
 * 20-second timer on the main looper; whichever fires first ends the request. The listener cancels
 * the timer and unregisters itself before passing its fix to the callback. The timer unregisters
 * the listener before falling back to the providers' last known fixes. The fields keep the
 * manager, the callback and which providers were enabled, so the timer asks the same providers
 * that were registered.
 */
package se.melrarel.seedguide;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the enabled location providers for one fix. The first fix goes to the LocationResult on
 * the main thread; when none comes within TIMEOUT, the newest last known location is handed on
 * instead, or null when there is none.
 */
public class UserLocation {
	/**
	 * Milliseconds to wait for a live fix before the last known one is used.
	 */
	static final long TIMEOUT = 20000;

	/**
	 * The handler is bound to the main looper, the same looper the updates are delivered on, so
	 * the timer and the listener run on one thread and never overlap.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationManager lm;
	private LocationResult locationResult;
	private boolean gpsEnabled = false;
	private boolean networkEnabled = false;

	/**
	 * Returns false with nothing registered when both providers are off. Otherwise it returns
	 * true, and the callback is called later with a fix or with null.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		locationResult = result;
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// Positioning is off in the phone's settings
		if (!gpsEnabled && !networkEnabled) {
			return false;
		}

		if (gpsEnabled) {
			// A minimum time and distance of 0 ask for updates as often as the provider gives
			// them; only the first update is used.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
		}
		if (networkEnabled) {
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
		}
		// The timer is armed after both registrations. onLocationChanged removes it, so it runs
		// only if no fix arrived within 20 s.
		handler.postDelayed(getLastLocation, TIMEOUT);
		return true;
	}

	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// The fallback is cancelled first so the callback is not called a second time with a
			// last known location.
			handler.removeCallbacks(getLastLocation);
			// One call unregisters from both providers, since the same listener was registered for
			// each.
			lm.removeUpdates(this);
			locationResult.gotLocation(location);
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	private final Runnable getLastLocation = new Runnable() {
		public void run() {
			// Stopping the live requests first keeps a late fix from reaching the callback after
			// the fallback has answered.
			lm.removeUpdates(locationListener);

			Location gpsLocation = null, netLocation = null;
			if (gpsEnabled) {
				gpsLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (networkEnabled) {
				netLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			// The newer of the two
			if (gpsLocation != null && netLocation != null) {
				// Fix times are compared in milliseconds; on a tie the network fix wins.
				locationResult.gotLocation(gpsLocation.getTime() > netLocation.getTime() ? gpsLocation : netLocation);
			} else if (gpsLocation != null) {
				locationResult.gotLocation(gpsLocation);
			} else {
				// This branch is reached when the GPS fix is null. netLocation may be null too, in
				// which case the callback gets null.
				locationResult.gotLocation(netLocation);
			}
		}
	};

	/**
	 * Callers subclass this to receive the result. gotLocation runs on the main thread and must
	 * accept null.
	 */
	public abstract static class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
