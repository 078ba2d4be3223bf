/*
 * Searches place names page by page on a background looper and reports each page to a LoadListener
 * on the UI thread. run fetches pages 1 to 10 in order, with up to 10 results each, and posts
 * every page separately. cancel stops the loop before the next page and drops the listener, so
 * pages already posted are ignored.
 */
package jp.co.weltalin.android.yjtop2.settings.ui;

import android.location.Address;
import android.os.Handler;

import java.util.List;

import jp.co.weltalin.android.common.YGeocoder;
import jp.co.weltalin.android.yjtop.YJAApplication;

class LoadAddressListRunnable implements Runnable {

	/** 1ページで何個まで読み込むか(10 * 10 = 100個まで) */
	private static final int MAX_LOAD_ITEM_COUNT = 10;
	/** 読み込むページ数の上限(この値未満まで読み込む) */
	private static final int LOAD_MAX_PAGE = 11;

	private Handler mUiHandler = YJAApplication.getForgroundHandler();

	String mText;

	LoadListener mListener = null;

	/**
	 * volatile because cancel is called on the UI thread while run loops on the background thread.
	 */
	private volatile boolean mIsAlive = true;

	public LoadAddressListRunnable(String strSource, final LoadListener listener) {
		mText = strSource;
		mListener = listener;
	}

	public void cancel() {
		mListener = null;
		mIsAlive = false;
	}

	@Override
	public void run() {
		int currentPage = 1;
		while (currentPage < LOAD_MAX_PAGE && mIsAlive) {

		    // The posted closure needs a fixed copy, because currentPage keeps changing after the
		    // post.
		    final int page = currentPage;
		    final List<Address> list = getAddressList(currentPage, mText);

			// 読み込み結果をUIスレッドで通知する
			mUiHandler.post(new Runnable() {

			    public void run() {
			    	if(mListener != null){
			    	    mListener.onLoaded(page, mText, list);
			    	}
			    }
			});
			currentPage++;
		}
	}

	private List<Address> getAddressList(int page, String search) {
	    return new YGeocoder("YOUR_YAHOO_APP_ID").setPage(page).getFromLocationName(search, MAX_LOAD_ITEM_COUNT, YGeocoder.SearchType.Geo);
	}
}
