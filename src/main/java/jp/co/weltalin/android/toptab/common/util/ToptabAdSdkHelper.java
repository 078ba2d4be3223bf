/*
 * Wraps one ad SDK instance that loads ads for several positions (apos) in a single request and
 * places each returned ad layout into a ViewGroup registered for that position. Callers register
 * parents with putParentViewGroup, may pass a comma-joined position list to setApos, then call
 * requestFreshAd. The SDK reports back through onAdViewActivityEnd with a map keyed by position.
 * Each refresh, clean and response first empties every registered parent, and a tap on a placed ad
 * sends a signal naming its position.
 */
package jp.co.weltalin.android.toptab.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.weltalin.android.ads.AdResponse;
import jp.co.weltalin.android.ads.AdViewForInstance;
import jp.co.weltalin.android.ads.AdViewListener;
import jp.co.weltalin.android.toptab.ToptabConstants;
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;

public class ToptabAdSdkHelper implements AdViewListener {
	private static final String TAG = ToptabAdSdkHelper.class.getSimpleName();

	private static final boolean TEST_MODE = false;
	private static final String AD_APPLI_ID = "YOUR_AD_APPLI_ID";

	private static final String DEVEL_ENTRY_POINT = ToptabConstants.AD_DEVEL_ENTRY_POINT;

	private AdViewForInstance mAdInstance;

	/**
	 * Position name to the ViewGroup that receives that position's ad; filled by
	 * putParentViewGroup and read on every response and clear.
	 */
	private Map mParents;
	
	public static final String APOS_EMERGENCY = "emergency";
	public static final String APOS_TSUNAMI = "tsunami";
	public static final String APOS_EARTH = "earth";

	public static final String APOS_PV = "pv";

	/**
	 * Comma-joined lists for setApos, e.g. APOS_LIST_HOME_ALL becomes
	 * "emergency,tsunami,earth,pv".
	 */
	public static final String APOS_LIST_EMG = APOS_EMERGENCY+","+APOS_TSUNAMI+","+APOS_EARTH;
	public static final String APOS_LIST_HOME_ALL = APOS_LIST_EMG+","+APOS_PV;
	
	public ToptabAdSdkHelper(Activity act, String space, String adsPosition) {
		mParents = new HashMap();
		// The development entry point is passed to the SDK only when the constant is non-null;
		// otherwise the four-argument constructor is used.
		if(DEVEL_ENTRY_POINT != null) {
			mAdInstance = new AdViewForInstance(act, AD_APPLI_ID, adsPosition, DEVEL_ENTRY_POINT, TEST_MODE);
		} else {
			mAdInstance = new AdViewForInstance(act, AD_APPLI_ID, adsPosition, TEST_MODE);
		}
		mAdInstance.spaceid(space);
		mAdInstance.setAdViewListener(this);

		// The browser intent is set statically on AdViewForInstance, so every instance opens ads
		// in the tab browser activity.
		Intent intent = new Intent(act, YJATabBrowserActivity2.class);
		intent.setAction(Intent.ACTION_VIEW);
		AdViewForInstance.setInnerBrowserIntent(intent);
	}

	/**
	 * 広告を設置する親となるViewGroupをaposと紐付けて登録する
	 * 
	 * @param apos ViewGroupに紐付けるApos
	 * @param parent 広告を設置するViewGroup
	 */
	public void putParentViewGroup(String apos, ViewGroup parent) {
		mParents.put(apos, parent);
	}

	/**
	 * ２つ以上のポジションをまとめて指定する時に使う
	 * 
	 * @param strPos
	 */
	public void setApos(String strPos) {
		mAdInstance.setApos(strPos);
	}

	public void onAdViewActivityStart() {
	}

	@Override
	public void onAdViewActivityEnd(Map map) {
		try{
			removeAllViews();
			if (map != null) {
				Set keys = mParents.keySet();
				for(Object obj: keys) {
					String key = (String)obj;
					ViewGroup parent = (ViewGroup)mParents.get(key);
					if(!map.containsKey(key) && null != parent) {
						continue;
					}
					AdResponse ad = (AdResponse)map.get(key);
					if(ad == null) continue;
					// Only a response whose code is the string "200" is shown; other codes leave
					// the parent empty.
					if ("200".equals(ad.getCode())) {
						RelativeLayout adLayout = ad.getAdlayout();
						if (null != adLayout) {
							View v = adLayout.getChildAt(0);
							if(v != null) {
								// The listener goes on the layout's first child, the view the user
								// actually touches.
								v.setOnTouchListener(createOnTouchListener(key));
							}
							// The parent is made visible here but is never hidden again in this
							// class.
							parent.setVisibility(View.VISIBLE);
							parent.addView(adLayout);
						}
					}
				}
			}
		}catch(Exception e){
		}
		return;
	}

	private View.OnTouchListener createOnTouchListener(final String apos){
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					YJASrdService.sendRdsigHomeEmg(apos);
				}
				// Returning false leaves the touch unconsumed, so the ad's own click handling
				// still runs after the signal is sent.
				return false;
			}
		};
	}

	public void requestFreshAd() {
		// Old ads are removed before the request so stale layouts are not shown while the new
		// response is pending.
		removeAllViews();
		String accessToken = YJAYConnect.getAccessToken();
		// 空のトークンはnullとして渡す
		if (TextUtils.isEmpty(accessToken)) {
			mAdInstance.setAccessToken(null);
		} else {
			mAdInstance.setAccessToken(accessToken);
		}
		mAdInstance.requestFreshAd();
	}

	public void cleanAdLayout() {
		removeAllViews();
		mAdInstance.cleanAdLayout();
	}
	
	/**
	 * Empties every registered parent, whatever position it belongs to.
	 */
	public void removeAllViews() {
		Collection values = mParents.values();
		for(Object obj: values) {
			ViewGroup parent = (ViewGroup)obj;
			parent.removeAllViews();
		}
	}
	
	/**
	 * Builds a throwaway SDK instance for the "pv" position only to read its B cookie; always uses
	 * the four-value entry-point constructor.
	 */
	public static String getBCookie(Context ctx) {
		AdViewForInstance adView = new AdViewForInstance(ctx, AD_APPLI_ID, APOS_PV, DEVEL_ENTRY_POINT, TEST_MODE);
		return adView.getBcookie();
	}
}
