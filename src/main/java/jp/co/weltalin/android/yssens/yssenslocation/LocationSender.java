package jp.co.weltalin.android.yssens.yssenslocation;

import android.location.Location;

import com.google.android.gms.location.LocationResult;

import java.util.HashMap;

import jp.co.weltalin.android.yssens.YSSensBeaconer;
import jp.co.weltalin.android.yssens.YSmartSensor;

/**
 * Sends the newest location of a location update as a "location" beacon of the app's space.
 */
class LocationSender {

    void send(LocationResult result) {
        Location location = result.getLastLocation();
        if (location == null) {
            return;
        }
        YSmartSensor sensor = YSmartSensor.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lon", String.valueOf(location.getLongitude()));
        params.put("acc", String.valueOf(location.getAccuracy()));
        params.put("lt", String.valueOf(location.getTime() / 1000));
        YSSensBeaconer beaconer = new YSSensBeaconer(sensor.getContext(), "", sensor.getAppSpaceId());
        beaconer.doEventBeacon("location", params);
    }
}
