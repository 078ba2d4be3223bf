/*
 * Background thread that turns a device location into a weather-point address. It reverse-geocodes
 * the latitude and longitude and keeps only the first result. It then posts either a
 * GeoNowPlaceSuccessRunnable or a call to activity.failedToGetLocation to the foreground handler,
 * so UI changes happen on the main thread. A null location posts nothing.
 */
package jp.co.weltalin.android.yjtop2.settings.ui;

import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import java.util.List;

import jp.co.weltalin.android.common.YGeocoder;
import jp.co.weltalin.android.yjtop.YJAApplication;

class GeoNowPlaceThread extends Thread {

	final SettingWeatherActivity activity;

	private Location mLocation;

	public GeoNowPlaceThread(SettingWeatherActivity activity, Location location) {
		super();
		this.activity = activity;
		mLocation = location;
	}

	@Override
	public void run() {
		super.run();
		GeoNowPlaceSuccessRunnable runnable;
        if (mLocation != null) {
        	double latitude = mLocation.getLatitude();
        	double longitude = mLocation.getLongitude();

            YGeocoder geocoder = new YGeocoder("YOUR_YAHOO_APP_ID");

            //  緯度経度から住所取得
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude);
            if (addressList == null || addressList.size() == 0) {
                // 表示場所が見つかりませんでした。通信状況が悪い場合や住所情報がない場所を表示しようとしている可能性があります。
            	Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        activity.failedToGetLocation();
                    }
                };
                YJAApplication.getForgroundHandler().post(run);
            } else {
                Address address = addressList.get(0);
                // 住所が無ければ住所なしを意味するエラーを表示する
                final String address_name = address.getAddressLine(0);

                // A result with no first address line is treated like no result, because that line
                // is the text that gets saved and shown.
                if (TextUtils.isEmpty(address_name)) {
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            activity.failedToGetLocation();
                        }
                    };
                    YJAApplication.getForgroundHandler().post(run);
                } else {
                    // The address's own coordinates, not the raw device fix, become the stored
                    // weather point.
                    runnable = new GeoNowPlaceSuccessRunnable(activity, address, address_name, address.getLatitude(), address.getLongitude());
                    YJAApplication.getForgroundHandler().post(runnable);
                }
            }
        }
	}
}
