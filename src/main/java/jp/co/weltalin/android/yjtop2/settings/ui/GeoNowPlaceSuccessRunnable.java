/*
 * Runs on the UI thread after a current-location lookup succeeds. It saves the resolved address
 * and coordinates as the weather point, requests a data refresh, clears the activity's in-flight
 * flag and closes the progress dialog. If the activity is still alive, it shows the confirmation
 * dialog with the address.
 */
package jp.co.weltalin.android.yjtop2.settings.ui;

import android.location.Address;
import android.os.Bundle;

import jp.co.weltalin.android.yjtop2.provider.WeatherProvider;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;

/**
 * runnable
 * 現在地から取得した住所を天気地点として保存し、確認ダイアログを表示する
 */
class GeoNowPlaceSuccessRunnable implements Runnable {

	final SettingWeatherActivity activity;

	private Address mAddress;

    private String mAddressString;


	private double mLat;

	private double mLon;

	public GeoNowPlaceSuccessRunnable(SettingWeatherActivity activity, Address address, final String addressString, double lat, double lon) {
		this.activity = activity;
		mAddress = address;
        mAddressString = addressString;
		mLat = lat;
		mLon = lon;
	}

	@Override
	public void run() {
        WeatherProvider.setWeatherSetting(mAddressString, mLat, mLon, null);
        DataUpdaterService.performSectionId(-101);
		// Clearing the flag lets onClickBtnLocation accept the next tap.
		activity.mRequestLocationFlg = false;
		activity.dismissDialog(SettingWeatherActivity.DIALOG_ID_PROGRESS);

		// アクティビティが終了しているのにダイアログ表示が走ることを回避します
		if (!activity.isFinishing()) {
            final Bundle args = new Bundle();
            args.putString(SettingWeatherActivity.BUNDLE_KEY_WEATHER_ADDRESS, mAddressString);
            // The Bundle has to be set before showDialog, because onCreateDialog reads the address
            // from it and creates no dialog without it.
            activity.setDialogBundle(args);
			activity.showDialog(SettingWeatherActivity.DIALOG_ID_GPS_SUCCESS);
		}
	}
}
