// Stand-in for Tencent's location SDK (a device service): answers with the device's last known location
// from Android's LocationManager and its address from Android's Geocoder; 0 when it answers, 404 with no fix.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * Uses the last known GPS fix, not a fresh one, and ignores the request's options; the listener
 * hears nothing when there is no fix, and Geocoder blocks the calling thread.
 */
public class TencentLocationManager {
    private final Context context;

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    public static TencentLocationManager getInstance(Context context) {
        return new TencentLocationManager(context.getApplicationContext());
    }

    public int requestSingleFreshLocation(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last == null) {
            return 404;
        }
        String address = "";
        try {
            List<Address> found = new Geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                address = found.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            // no address for it
        }
        Fix fix = new Fix(last.getLatitude(), last.getLongitude(), address);
        new Handler(looper).post(() -> listener.onLocationChanged(fix, 0, "OK"));
        return 0;
    }

    public static class Fix implements TencentLocation {
        private final double latitude;
        private final double longitude;
        private final String address;

        Fix(double latitude, double longitude, String address) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.address = address;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getAddress() {
            return address;
        }
    }
}
