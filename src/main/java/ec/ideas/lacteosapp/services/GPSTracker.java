/*
 * The device position of the logged-in user (each Usuario holds one). getLastKnownLocation reads
 * the last fix of the GPS provider, or of the network provider when GPS has none, and keeps it;
 * getLatitude and getLongitude give that fix, or 0.0 while there is none, which the screens treat
 * as a missing position. updateGPSCoordinates also asks the GPS for one fresh fix. Without the
 * location permission (mAcitivity asks for it) the last fix is kept as it was.
 */
package ec.ideas.lacteosapp.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GPSTracker implements LocationListener {

    private final LocationManager locationManager;
    /**
     * Written from the location callback and read by the position timer's worker thread.
     */
    private volatile Location location;
    /**
     * Made on the first address lookup and kept for the next ones.
     */
    private Geocoder geocoder;

    /**
     * Takes the last known fix at once, so the position is there before the first refresh.
     */
    public GPSTracker(Activity activity) {
        locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        getLastKnownLocation();
    }

    /**
     * Refreshes the kept fix from the providers' last known locations and returns it (null while
     * no provider has had one).
     */
    public Location getLastKnownLocation() {
        try {
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null)
                last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (last != null)
                location = last;
        } catch (SecurityException e) {
            Log.d("GPSTracker", e.toString());
        }
        return location;
    }

    public Double getLatitude() {
        Location fix = location;
        return fix == null ? 0.0 : fix.getLatitude();
    }

    public Double getLongitude() {
        Location fix = location;
        return fix == null ? 0.0 : fix.getLongitude();
    }

    /**
     * Asks the GPS, when it is on, for one new fix (delivered to onLocationChanged on the main
     * thread) and meanwhile takes the last known one.
     */
    public void updateGPSCoordinates() {
        try {
            if (checkGPSEnabled())
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.d("GPSTracker", e.toString());
        }
        getLastKnownLocation();
    }

    public boolean checkGPSEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Offers to open the location settings so that the user can turn the GPS on.
     */
    public void showSettingsAlert(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("GPS desactivado");
        builder.setMessage("El GPS no está activo. ¿Desea activarlo en la configuración del equipo?");
        builder.setPositiveButton("Configuración", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * The address of the kept fix, best match first; null while there is no fix. A geocoder
     * failure is thrown to the caller.
     */
    public List<Address> getGeocoderAddress(Context context) throws IOException {
        Location fix = location;
        if (fix == null)
            return null;
        if (geocoder == null)
            geocoder = new Geocoder(context, Locale.getDefault());
        return geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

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
