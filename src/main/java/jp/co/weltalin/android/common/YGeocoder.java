/*
 * Builds either a place-name search or a coordinate lookup as a query, sends it through the feed
 * server with YHttpGet, and turns each Feature into a Japanese-locale Address. Name searches page
 * with mPage, which stays set until it is changed. Both lookups share request, which turns every
 * failure into null, while an answer without features gives an empty list.
 */
package jp.co.weltalin.android.common;

import android.location.Address;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.weltalin.android.yjtop2.service.job.TaskApiJob;

/**
 * The geocoder of the older generations' place settings: a typed place to addresses, a position to
 * its address. It asks the old generations' feed server (`yjtop.feedUrl`, {@link TaskApiJob#feedUrl});
 * each answer's `Feature` is one address: `Name`, `Geometry.Coordinates` ("lon,lat"),
 * `Property.GovernmentCode` (kept as the address's country code, which the place settings read).
 * Unset server or a failed request: null.
 */
public class YGeocoder {

    public enum SearchType { Geo }

    private static final String GEOCODER_URL = "https://map.example/geocoder/V1/geoCoder";

    private static final String REVERSE_URL = "https://map.example/geoapi/V1/reverseGeoCoder";

    /**
     * Sent as the appid parameter of every request.
     */
    private final String mAppId;

    private int mPage = 1;

    public YGeocoder(String appId) {
        mAppId = appId;
    }

    /** The page (from 1) of the next name search. */
    public YGeocoder setPage(int page) {
        mPage = page;
        return this;
    }

    public List<Address> getFromLocationName(String name, int maxResults, SearchType type) {
        // start is the 1-based index of the page's first result: page 3 with 10 results gives
        // (3-1)*10+1 = 21.
        return request(Uri.parse(GEOCODER_URL).buildUpon().appendQueryParameter("appid", mAppId)
                .appendQueryParameter("query", name).appendQueryParameter("results", String.valueOf(maxResults))
                .appendQueryParameter("start", String.valueOf((mPage - 1) * maxResults + 1))
                .appendQueryParameter("output", "json").build());
    }

    public List<Address> getFromLocation(double latitude, double longitude) {
        return request(Uri.parse(REVERSE_URL).buildUpon().appendQueryParameter("appid", mAppId)
                .appendQueryParameter("lat", String.valueOf(latitude)).appendQueryParameter("lon", String.valueOf(longitude))
                .appendQueryParameter("output", "json").build());
    }

    private static List<Address> request(Uri uri) {
        try {
            // A non-200 answer makes getJson return null, which this method passes on as null.
            final JSONObject json = new YHttpGet().getJson(TaskApiJob.feedUrl(uri.toString()).toString());
            if (json == null) {
                return null;
            }
            final List<Address> addresses = new ArrayList<>();
            final JSONArray features = json.optJSONArray("Feature");
            for (int i = 0; features != null && i < features.length(); i++) {
                final JSONObject feature = features.getJSONObject(i);
                final JSONObject property = feature.optJSONObject("Property");
                final Address address = new Address(Locale.JAPAN);
                // Property's Address is used first, falling back to Name when Property or its
                // Address is missing.
                address.setAddressLine(0, property != null ? property.optString("Address", feature.optString("Name")) : feature.optString("Name"));
                // Coordinates give longitude first, so "139.7,35.6" sets longitude 139.7 and
                // latitude 35.6.
                final String[] lonLat = feature.getJSONObject("Geometry").getString("Coordinates").split(",");
                address.setLongitude(Double.parseDouble(lonLat[0]));
                address.setLatitude(Double.parseDouble(lonLat[1]));
                if (property != null) {
                    address.setCountryCode(property.optString("GovernmentCode", null));
                }
                addresses.add(address);
            }
            return addresses;
        } catch (IOException | JSONException | RuntimeException e) {
            return null;
        }
    }
}
