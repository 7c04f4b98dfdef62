/*
 * Wraps a Google Play services client for fused location updates. The constructor builds a request
 * for a one-second update interval and starts an asynchronous connect. onConnected does nothing,
 * so updates begin only when startLocationUpdates is called while the client is connected and a
 * location permission is granted. Updates are delivered to the supplied callback on the main
 * looper. Static helpers read or open the system location setting, and getCityName
 * reverse-geocodes a point to a locality.
 */
package airquality;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.List;
import java.util.Locale;

public class LocationTracker
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    protected Context context;
    protected GoogleApiClient apiClient;
    protected Location lastLocation;
    LocationCallback listener;
    private LocationRequest locationRequest;
    /**
     * Set by start and stop calls to track whether the callback is currently subscribed.
     */
    private boolean requestingUpdates = false;

    public LocationTracker(Context context, LocationCallback locationListener) {
        this.context = context;
        this.listener = locationListener;
        // Both intervals are 1 * 1000 = 1000 ms, so updates are requested about once per second at
        // balanced power accuracy.
        locationRequest = LocationRequest.create()
                .setInterval(1 * 1000)
                .setFastestInterval(1 * 1000)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        buildGoogleApiClient();
    }


    public static boolean isLocationEnabled(Activity activity) {
        // Before KitKat there is no LOCATION_MODE, so a non-empty list of allowed providers counts
        // as enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            final String s = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(s);
        } else {
            try {
                int locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Opens the location settings screen only when the mode is off; any exception, including a
     * missing setting, is logged and ignored.
     */
    public static void openLocationSettings(Activity activity) {
        try {
            if (Settings.Secure.getInt(activity.getContentResolver(),
                    Settings.Secure.LOCATION_MODE) == Settings.Secure.LOCATION_MODE_OFF) {
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registers this object for both connection outcomes; connect returns at once and the result
     * arrives later through onConnected or onConnectionFailed.
     */
    private synchronized void buildGoogleApiClient() {
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Try again in 1 minute
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                apiClient.connect();
            }
        }, 60 * 1000);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Does nothing unless connected; updates are removed through the client before it is
     * disconnected.
     */
    public void stopAndDisconnect() {
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, listener);
            requestingUpdates = false;
            apiClient.disconnect();
        }
    }

    public void startLocationUpdates() {
        // Runtime permissions exist only from Marshmallow on; without fine or coarse permission
        // the call returns quietly and subscribes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(context.getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context.getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // A request made before the connection completes is skipped, not queued.
        if (apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, listener, Looper.getMainLooper());
            requestingUpdates = true;
        }
    }

    /**
     * Unlike stopAndDisconnect, this checks only that the client exists, not that it is connected.
     */
    public void stopLocationUpdates() {
        if (apiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, listener);
            requestingUpdates = false;
        }
    }

    /**
     * Returns null when the client is not connected or neither location permission is granted;
     * otherwise it caches and returns the fused provider's last known fix, which may itself be
     * null.
     */
    public Location getLastLocation() {
        if (apiClient.isConnected()) {
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }

            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            return lastLocation;
        }
        return null;
    }

    public boolean isConnected() {
        return apiClient.isConnected();
    }


    /**
     * Returns an empty string when connectivity is unavailable, no address is found, or geocoding
     * throws.
     */
    public String getCityName(Context context, Location location) {
        String cityName = "";
        if (Connectivity.isAvailable(context)) {
            try {
                Geocoder geocoder
                        = new Geocoder(context, Locale.getDefault());
                List<Address> addresses
                        = geocoder.getFromLocation(
                        location.getLatitude(),
                        location.getLongitude(),
                        1); // Get the first one
                cityName = addresses.size() > 0 ? addresses.get(0).getLocality() : "";
            } catch (Exception ex) {
                Log.e("QualiSP", ex.getMessage());
            }
        }

        return cityName;
    }
}
