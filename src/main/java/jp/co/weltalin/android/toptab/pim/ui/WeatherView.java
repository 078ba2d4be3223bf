/*
 * Shows the current weather article as a home-screen panel: it inflates its layout into itself,
 * sizes parts from the display width, and redraws through update() when the module resumes or the
 * data store reports a start or change. mStatus holds the last state given to update(); LOADING
 * shows placeholders, DONE fills in the article, and a missing weather setting shows the
 * no-setting container instead. bindStoreChange and unbindStoreChange add and remove the same
 * listener under one key. Clicks either open the article in a browser activity or start the
 * location input screen for a result, so the context must be an Activity, and a ToptabHomeActivity
 * for the no-setting click.
 */
package jp.co.weltalin.android.toptab.pim.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.weltalin.android.toptab.common.ui.ToptabModule;
import jp.co.weltalin.android.toptab.home.ui.ToptabHomeActivity;
import jp.co.weltalin.android.toptab.pim.util.PimViewUtil;
import jp.co.weltalin.android.toptab.pim.util.PimViewUtil.WidthType;
import jp.co.weltalin.android.toptab.pim.util.WeatherUtil;
import jp.co.weltalin.android.toptab.settings.ui.LocationInputActivity;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.model.WeatherArticle;
import jp.co.weltalin.android.yjtop2.service.ImageTaskThread;

public class WeatherView extends RelativeLayout implements ToptabModule {

	private static final String TAG = WeatherView.class.getSimpleName();

	enum Status {
		/** 通信中 */
		LOADING,

		/** 描画完了 */
		DONE
	}

	private ImageView mIconView;

	private TextView mTitle;

	private TextView mLocation;

	private TextView mPrecip;

	private TextView mTempMax;

	private TextView mTempMin;

	private DataStoreReceiver.ForegroundStoreChangeListener mStoreChangeListener;

	private OnClickListener mOnClickListener;

	/**
	 * Last state passed to update(); set to LOADING in generate() and reused by a non-forced
	 * onResume.
	 */
	private Status mStatus;

	public WeatherView(Context context) {
		super(context);
		generate(context);
	}

	public WeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		generate(context);
	}

	public WeatherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		generate(context);
	}

	@Override
	public void onResume(boolean isForced) {
		// A forced resume always draws as DONE, so the article shows even when the last store
		// event was a start of update; otherwise the stored state is redrawn.
		Status status = mStatus;
		if (isForced) {
			status = Status.DONE;
		}
		update(status, isForced);
	}

	@Override
	public void onPause() {
	}

	@Override
	public void bindStoreChange() {
		DataStoreReceiver.addListener(-101, mStoreChangeListener);
	}

	@Override
	public void unbindStoreChange() {
		DataStoreReceiver.removeListener(-101, mStoreChangeListener);
	}

	@Override
	public void onWindowWidthChanged(int width) {
		// The width arrives in dp, the unit calcWidthType compares against.
		WidthType widthType = PimViewUtil.calcWidthType(width);
		resizeWithWidthType(widthType);
	}

	/**
	 * The container sizes come from dimension resources, not from widthType; only icon container
	 * visibility depends on the type: HORIZONTAL_600 shows container1 only, HORIZONTAL_800 shows
	 * both, and every vertical type hides both.
	 */
	private void resizeWithWidthType(WidthType widthType) {
		int width = PimViewUtil.getWeatherTempWidth(getContext());
		View tempContainer = findViewById(R.id.toptab_top_weather_temp_container);
		ViewGroup.LayoutParams params = tempContainer.getLayoutParams();
		params.width = width;
		tempContainer.setLayoutParams(params);

		resizeTemperature(findViewById(R.id.toptab_top_weather_temperature));

		View container1 = findViewById(R.id.toptab_top_weather_icon_container_1);
		View container2 = findViewById(R.id.toptab_top_weather_icon_container_2);
		switch (widthType) {
			case HORIZONTAL_600:
				container1.setVisibility(View.VISIBLE);
				container2.setVisibility(View.GONE);
				break;
			case HORIZONTAL_800:
				container1.setVisibility(View.VISIBLE);
				container2.setVisibility(View.VISIBLE);
				break;
			default:
				container1.setVisibility(View.GONE);
				container2.setVisibility(View.GONE);
				break;
		}

		int marginTop = PimViewUtil.getWeatherPrecipMarginTop(getContext());
		View precip = findViewById(2131624505);
		// The cast needs the parent to supply MarginLayoutParams, or it throws ClassCastException.
		MarginLayoutParams marginParams = (MarginLayoutParams)precip.getLayoutParams();
		marginParams.topMargin = marginTop;
		precip.setLayoutParams(marginParams);
	}

	private void resizeTemperature(View temperature) {
		int height = PimViewUtil.getWeatherTempHeight(getContext());
		ViewGroup.LayoutParams params = temperature.getLayoutParams();
		params.height = height;
		temperature.setLayoutParams(params);
	}

	private void generate(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// With this as root, inflate attaches the layout's views to this view and returns this,
		// which is why the cast to RelativeLayout holds.
		RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.toptab_top_weather, this);

		mLocation = (TextView)layout.findViewById(R.id.toptab_top_weather_location);
		mTitle = (TextView)layout.findViewById(R.id.toptab_top_weather_title);
		mPrecip = (TextView)layout.findViewById(R.id.toptab_top_weather_precipmax);
		mTempMax = (TextView)layout.findViewById(R.id.toptab_top_weather_tempmax);
		mTempMin = (TextView)layout.findViewById(R.id.toptab_top_weather_tempmin);
		mIconView = (ImageView)layout.findViewById(R.id.toptab_top_weather_image);

		// Sizing once at construction from the current display keeps the layout right before any
		// onWindowWidthChanged call.
		resizeWithWidthType(PimViewUtil.calcWidthType(context));

		mOnClickListener = createOnClickListener();
		mStatus = Status.LOADING;
		// The listener is built with the context cast to Activity. A store start switches to
		// placeholders, a change draws the article, and a failure leaves the display as it is.
		mStoreChangeListener = new DataStoreReceiver.ForegroundStoreChangeListener((Activity)context) {

			@Override
			protected void handleStoreStartUpdate(int storeId) {
				update(Status.LOADING, false);
			}

			@Override
			protected void handleStoreFailed(int storeId, ErrorModel error) {
				// nop
			}

			@Override
			protected void handleStoreChange(int storeId) {
				update(Status.DONE, false);
			}
		};
	}

	/**
	 * Clears the location so no stale area name remains once the setting is gone.
	 */
	private void layoutNoSetting() {
		findViewById(R.id.toptab_top_weather_nosetting_container).setVisibility(View.VISIBLE);
		findViewById(R.id.toptab_top_weather_hassetting_container).setVisibility(View.GONE);
		mLocation.setText("");
	}

	/**
	 * Loading state: content container visible with placeholder texts and the default icon,
	 * location cleared.
	 */
	private void layoutNoArticle() {
		findViewById(R.id.toptab_top_weather_nosetting_container).setVisibility(View.GONE);
		findViewById(R.id.toptab_top_weather_hassetting_container).setVisibility(View.VISIBLE);
		mLocation.setText("");

		mPrecip.setText(R.string.pim_item_sub_height);
		mTempMax.setText(R.string.pim_item_sub_height);
		mTempMin.setText(R.string.pim_item_sub_height);
		mIconView.setImageResource(R.drawable.ic_weather_none);
	}

	/**
	 * Each empty field gets its own fallback: icon the default drawable, area a dash,
	 * precipitation the placeholder string, and temperatures the no-data string.
	 */
	private void layout(WeatherArticle item) {
		findViewById(R.id.toptab_top_weather_nosetting_container).setVisibility(View.GONE);
		findViewById(R.id.toptab_top_weather_hassetting_container).setVisibility(View.VISIBLE);

		String weatherIconUrl = item.iconUrl;
		if (TextUtils.isEmpty(weatherIconUrl)) {
			mIconView.setImageResource(R.drawable.ic_weather_none);
		} else {
			// The URL and target view go to ImageTaskThread instead of being set directly.
			ImageTaskThread.enque(weatherIconUrl, mIconView, 80, 57, 2130837691);
		}

		String areaName = item.areaName;
		if (TextUtils.isEmpty(areaName)) {
			mLocation.setText("―");
		} else {
			// Shows only the text inside full-width parentheses when present, see
			// extractMainPointInArea.
			mLocation.setText(extractMainPointInArea(areaName));
		}

		String precipMax = item.precipMax;
		if (TextUtils.isEmpty(precipMax)) {
			mPrecip.setText(R.string.pim_item_sub_height);
		} else {
			mPrecip.setText(precipMax);
		}

		String tempMax = item.tempMax;
		if (TextUtils.isEmpty(tempMax)) {
			mTempMax.setText(R.string.pim_item_sub_nodata);
		} else {
			mTempMax.setText(tempMax);
		}

		String tempMin = item.tempMin;
		if (TextUtils.isEmpty(tempMin)) {
			mTempMin.setText(R.string.pim_item_sub_nodata);
		} else {
			mTempMin.setText(tempMin);
		}
	}

	/**
	 * The title is set on every call, even when no setting exists. A null article is replaced by
	 * an empty one, so layout() sees empty fields and shows fallbacks; while LOADING the article
	 * is not used.
	 */
	final void update(Status status, boolean isForceUpdated) {
		mStatus = status;
		int resource = WeatherUtil.getWeatherTitleResource();
		mTitle.setText(resource);

		if (!WeatherUtil.hasSetting()) {
			layoutNoSetting();
			return;
		}

		WeatherArticle item = WeatherUtil.getCurrentArticle();
		if (item == null) {
			item = new WeatherArticle();
		}

		if (mStatus == Status.LOADING) {
			layoutNoArticle();
		} else {
			layout(item);
		}
	}

	public OnClickListener getOnClickListener() {
		return mOnClickListener;
	}

	/**
	 * With a setting, it sends the signal with true and opens the article URL, or a fixed weather
	 * page when the article or its URL is null. Without one, it sends false, raises the weather
	 * popup flag and starts LocationInputActivity for a result with two boolean extras.
	 */
	private OnClickListener createOnClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (WeatherUtil.hasSetting()) {
					YJASrdService.sendRdsigHomeWeather(true);
					WeatherArticle item = WeatherUtil.getCurrentArticle();
					String url = item == null || item.url == null ? "http://weather.weltalin.co.jp/weather/" : item.url;
					YJATabBrowserActivity2.start((Activity)getContext(), url);
				} else {
					YJASrdService.sendRdsigHomeWeather(false);
					//★ホームで、天気情報のお知らせを表示する
					YJASharedPreferencesHelper prefs = YJASharedPreferencesHelper.getInstance();
					// The flag is only set while the popup has not been closed, so a closed popup
					// stays closed.
					if (!prefs.isLocalNotificationWeatherPopupClosed()) {
						prefs.setLocalNotificationWeatherPopup(true);
					}

					// This cast fails unless the view lives in a ToptabHomeActivity.
					ToptabHomeActivity act = (ToptabHomeActivity)getContext();
					Intent intent = new Intent(act, LocationInputActivity.class);
					intent.putExtra("extra_confirm_weather", true);
					intent.putExtra("extra_weather_location_expected", true);

					act.startActivityForResult(intent, 1003);
				}
			}
		};
	}

	/**
	 * Returns the text between the first full-width left and right parentheses, e.g. "A（B）" gives
	 * start 1, end 3, and 2 < 3 yields "B". With no full-width pair, an empty pair "（）" where
	 * start + 1 equals end, or a right parenthesis before the left, the whole name is returned;
	 * ASCII parentheses are not matched.
	 */
	private String extractMainPointInArea(String areaName) {
		final char RIGHT_PAREN = '）';
		final char LEFT_PAREN = '（';
		String result = areaName;

		int start = areaName.indexOf(LEFT_PAREN);
		int end = areaName.indexOf(RIGHT_PAREN);
		if (start >= 0 &&
				start + 1 < end) {
			result = (String)areaName.subSequence(start + 1, end);
		}

		return result;
	}
}
