/*
 * Fetches geocoder search results for one query page by page on the thread it is posted to, and
 * posts each page to a LocationInputActivity$LoadListener through the foreground handler. The loop
 * runs until ten pages are fetched or cancel() is called. cancel() also clears the listener, so
 * pages already queued but not yet delivered are dropped when they run.
 */
package jp.co.weltalin.android.toptab.settings.ui;

import android.location.Address;
import android.os.Handler;

import java.util.List;

import jp.co.weltalin.android.common.YGeocoder;
import jp.co.weltalin.android.common.YGeocoder.SearchType;
import jp.co.weltalin.android.yjtop.YJAApplication;

class LocationInputActivity$LoadAddressListRunnable implements Runnable {

    private static final int MAX_LOAD_ITEM_COUNT = 10;
    /**
     * Pages start at 1 and run while below this, so at most 10 pages of up to MAX_LOAD_ITEM_COUNT
     * addresses, 100 in all.
     */
    private static final int LOAD_MAX_PAGE = 11;

    String mText;
    private Handler mUiHandler;
    LocationInputActivity$LoadListener mListener = null;
    private volatile boolean mIsAlive =  true;

    /**
     * コンストラクタ
     *
     * @param text 読み込み用文字列
     */
    public LocationInputActivity$LoadAddressListRunnable(String text,
            LocationInputActivity$LoadListener listener) {
        mUiHandler = YJAApplication.getForgroundHandler();
        mText = text;
        mListener = listener;
    }

    /**
     * 処理をキャンセル
     */
    public void cancel() {
        mListener = null;
        mIsAlive = false;
    }

    @Override
    public void run() {
        int page = 1;
        while (page < LOAD_MAX_PAGE && mIsAlive) {
            // The page number is copied because page is incremented before the posted callback
            // runs.
            final int currentPage = page;
            final List<Address> addressList = getAddressList(page++, mText);

            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onLoaded(currentPage, mText, addressList);
                    }
                }
            });
        }
    }

    private List<Address> getAddressList(int page, String text) {
        YGeocoder geoDecoder = new YGeocoder("YOUR_APP_ID");
        List<Address> addresslist = geoDecoder.setPage(page).
                getFromLocationName(text, MAX_LOAD_ITEM_COUNT,
                        YGeocoder.SearchType.Geo);

        return addresslist;
    }
}
