/*
 * Turns a device Location into an address on its own thread, then posts the outcome to the
 * application's foreground handler so the activity's methods run there. An empty geocoder result,
 * or an empty first address line, goes to failedToGetLocation. Otherwise the first address's line,
 * coordinates and country code are wrapped in a LocationInputActivity$GeoNowPlaceSuccessRunnable,
 * which opens the confirmation dialog.
 */
package jp.co.weltalin.android.toptab.settings.ui;

import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import java.util.List;

import jp.co.weltalin.android.common.YGeocoder;
import jp.co.weltalin.android.yjtop.YJAApplication;

class LocationInputActivity$GeoNowPlaceThread extends Thread {
    private Location mLocation;
    /**
     * コンストラクタ
     */
    public LocationInputActivity$GeoNowPlaceThread(LocationInputActivity activity, Location location) {
        super();
        this.activity = activity;
        mLocation = location;
    }
    /*
     * (非 Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        super.run();

        // A null location posts nothing, so neither path would clear the activity's request flag;
        // successToGetLocation only starts this thread with a non-null location.
        if (mLocation != null) {
            double latParam = mLocation.getLatitude();
            double lonParam = mLocation.getLongitude();
            YGeocoder geoDecoder = new YGeocoder("YOUR_APP_ID");
            List<Address> addressList = geoDecoder.getFromLocation(latParam,lonParam);

            if (addressList == null || addressList.size() == 0) {
                YJAApplication.getForgroundHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        activity.failedToGetLocation();
                    }
                });
            } else {
                // Only the first match is used, and its coordinates, not the device's, become the
                // place offered to the user.
                Address address = addressList.get(0);
                final String addressString = address.getAddressLine(0);

                if (TextUtils.isEmpty(addressString)) {
                    YJAApplication.getForgroundHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            activity.failedToGetLocation();
                        }
                    });
                } else {
                    final double lat = address.getLatitude();
                    final double lon = address.getLongitude();
                    final String code = address.getCountryCode();

                    LocationInputActivity$GeoNowPlaceSuccessRunnable r = new LocationInputActivity$GeoNowPlaceSuccessRunnable(activity, address, addressString, lat, lon, code);
                    YJAApplication.getForgroundHandler().post(r);
                }
            }
        }
    }

    final LocationInputActivity activity;
}
