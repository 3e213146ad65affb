/*
 * STAND-IN (not part of the app) for an unidentified third-party position lookup (shrunk name
 * c.a.a.a.a.b_2.a_2), an abstract callback that delivers one String of coordinates ("lat, lon")
 * through d(String), off the UI thread. ResultCallback extends it; AppHelper.pickLocation starts a
 * lookup with a(Context). No registry serves the library, so this stand-in takes the device's own
 * position: the newest last known location of the enabled LocationManager providers.
 */
package c.a.a.a.a.b_2;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
import java.util.Locale;

public abstract class a_2 {

	public a_2() {
	}

	/**
	 * Starts a lookup of the device's position; d(String) gets it from a worker thread. False when
	 * the device knows no position (no enabled provider, no permission, no fix yet): nothing will
	 * be delivered.
	 */
	public boolean a(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : manager == null ? Collections.<String>emptyList() : manager.getProviders(true)) {
			try {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (newest == null || l.getTime() > newest.getTime())) {
					newest = l;
				}
			} catch (SecurityException e) {
				// no location permission: no position from this provider
			}
		}
		if (newest == null) {
			return false;
		}
		final String coordinates = String.format(Locale.US, "%.6f, %.6f", newest.getLatitude(), newest.getLongitude());
		new Thread(new Runnable() {
			@Override
			public void run() {
				d(coordinates);
			}
		}).start();
		return true;
	}

	/** The lookup's result: a coordinate text "lat, lon". */
	public abstract void d(String coordinates);
}
