/*
 * Carries a place found by the current-location lookup back to LocationInputActivity. It ends the
 * lookup's in-progress state and, unless the activity is finishing, hands the place to the
 * confirmation dialog. The address line, coordinates and country code are passed on as a Bundle
 * rather than shown directly.
 */
package jp.co.weltalin.android.toptab.settings.ui;

import android.location.Address;
import android.os.Bundle;

class LocationInputActivity$GeoNowPlaceSuccessRunnable implements Runnable{
    private String mAddressString;
    private double mLat;
    private double mLon;
    private String mGovernmentCode;

    /**
     * コンストラクタ
     */
    public LocationInputActivity$GeoNowPlaceSuccessRunnable(LocationInputActivity activity, Address address,
                                                            String addressString, double lat, double lon,
                                                            String code) {
        this.activity = activity;
        this.mAddressString = addressString;
        this.mLat = lat;
        this.mLon = lon;
        this.mGovernmentCode = code;
    }
    /*
     * (非 Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // The flag is cleared and progress dismissed even when the activity is finishing.
        activity.mRequestLocationFlg = false;
        // 進捗ダイアログ
        activity.dismissDialog(LocationInputActivity.DIALOG_ID_PROGRESS);

        // A finishing activity gets no confirmation dialog, though the flag and progress dialog
        // above were still reset.
        if (!activity.isFinishing()) {
            Bundle b = new Bundle();
            b.putString("extra_address_name", mAddressString);
            b.putDouble("extra_address_lat", mLat);
            b.putDouble("extra_address_lon", mLon);
            b.putString("extra_government_code", mGovernmentCode);

            // The bundle has to be set before showDialog, because onCreateDialog builds
            // DIALOG_ID_GPS_SUCCESS from it and returns null when it is unset.
            activity.setDialogBundle(b);
            // 現在地確認ダイアログ
            activity.showDialog(LocationInputActivity.DIALOG_ID_GPS_SUCCESS);
        }
    }

    final LocationInputActivity activity;
}
