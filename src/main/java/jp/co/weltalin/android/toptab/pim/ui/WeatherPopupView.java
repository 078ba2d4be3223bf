/*
 * Shows a clickable popup that leads to weather local-notification settings. Its visibility comes
 * from preferences, width type and Ymobile targeting, checked in onResume and again on width
 * changes. A click sets the popup preference and then, through startActivityForSetting, opens
 * either the notification settings screen or location input, depending on which locations are
 * already stored. It registers no store listeners.
 */
package jp.co.weltalin.android.toptab.pim.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.weltalin.android.toptab.common.ui.ToptabModule;
import jp.co.weltalin.android.toptab.home.ui.ToptabHomeActivity;
import jp.co.weltalin.android.toptab.pim.util.PimViewUtil;
import jp.co.weltalin.android.toptab.pim.util.WeatherUtil;
import jp.co.weltalin.android.toptab.settings.ui.LocationInputActivity;
import jp.co.weltalin.android.toptab.settings.ui.SettingWeatherLocalNotificationActivity;
import jp.co.weltalin.android.toptab.ymobile.YmobileDistributionUtils;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop2.provider.WeatherProvider;

public class WeatherPopupView extends LinearLayout implements ToptabModule {

    public WeatherPopupView(Context context) {
        super(context);
        initialize(context);
    }

    public WeatherPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public WeatherPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pim_weather_popup_layout, this);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setGravity(Gravity.CENTER_HORIZONTAL);
        setOnClickListener(createOnClickListener());
    }

    /**
     * Checks run in order and the first match decides. The closed flag hides the view. Vertical
     * width on a Ymobile target hides it. Notifications not enabled shows it. Otherwise the popup
     * preference is set to true and the view hidden, so this is recorded without any click.
     */
    @Override public void onResume(boolean forceRefresh) {

        YJASharedPreferencesHelper helper = YJASharedPreferencesHelper.getInstance();
        if (helper.isLocalNotificationWeatherPopupClosed()) {
            setVisibility(View.GONE);
            return;
        }

        if (! PimViewUtil.calcWidthType(getContext()).isHorizontal()) {
            if (YmobileDistributionUtils.isYmobileTarget(getContext())) {
                setVisibility(View.GONE);
                return;
            }
        }

        if (! helper.isLocalNotificationWeatherEnabled()) {
            setVisibility(View.VISIBLE);
        } else {
            helper.setLocalNotificationWeatherPopup(true);
            setVisibility(View.GONE);
        }
    }

    @Override public void onPause() {

    }

    @Override public void bindStoreChange() {

    }

    @Override public void unbindStoreChange() {

    }

    /**
     * Reapplies the three text sizes from dimension resources, then repeats onResume's Ymobile and
     * closed-flag checks. Unlike onResume, it does not check whether weather notification is
     * enabled.
     */
    @Override public void onWindowWidthChanged(int windowWidth) {
        Resources resources = getResources();
        float size = resources.getDimension(R.dimen.pim_weather_popup_text_size_title);
        ((TextView) findViewById(R.id.weather_popup_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        size = resources.getDimension(R.dimen.pim_weather_popup_text_size_button);
        ((TextView)findViewById(R.id.weather_popup_button)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        size = resources.getDimension(R.dimen.pim_weather_popup_text_size_body);
        ((TextView)findViewById(R.id.weather_popup_body)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        if (! PimViewUtil.calcWidthType(windowWidth).isHorizontal()) {
            if (YmobileDistributionUtils.isYmobileTarget(getContext())) {
                setVisibility(View.GONE);
                return;
            }
        }

        YJASharedPreferencesHelper helper = YJASharedPreferencesHelper.getInstance();
        setVisibility(helper.isLocalNotificationWeatherPopupClosed() ? View.GONE : View.VISIBLE);
    }

    private OnClickListener createOnClickListener() {
        return new OnClickListener() {
            // The preference is written before the screen opens, so it stays set even if the user
            // leaves that screen without changes.
            @Override public void onClick(View view) {
                YJASharedPreferencesHelper.getInstance().setLocalNotificationWeatherPopup(true);
                startActivityForSetting((ToptabHomeActivity)getContext());
            }
        };
    }

    /**
     * The result of the started screen is delivered to the given activity with request code 1004
     * or 1003.
     */
    static void startActivityForSetting(ToptabHomeActivity activity) {
        Intent intent;
        int requestCode;

        YJASharedPreferencesHelper helper = YJASharedPreferencesHelper.getInstance();
        boolean withWeather = WeatherUtil.hasSetting();
        // "00000" means no disaster location is set
        boolean withDisaster = !("00000".equals(helper.getDisasterGovernmentCode()));
        // With both a weather setting and a disaster location, the settings screen opens directly.
        // Otherwise location input opens, prefilled with the weather address, else the disaster
        // address, else no query. Example: weather set but disaster code "00000" opens
        // LocationInputActivity with the weather address and request code 1003.
        if (withWeather && withDisaster) {
            intent = new Intent(activity, SettingWeatherLocalNotificationActivity.class);
            requestCode = 1004;
        } else {
            intent = new Intent(activity, LocationInputActivity.class);
            intent.putExtra("extra_weather_location_expected", true);
            intent.putExtra("extra_push_location_expected", true);
            intent.putExtra("extra_confirm_weather", true);
            if (withWeather) {
                intent.putExtra("extra_query", WeatherProvider.getWeatherSetting().address);
            } else if (withDisaster) {
                intent.putExtra("extra_query", helper.getDisasterAddress());
            }
            requestCode = 1003;
        }
        // Added to both intents; the value is true when push topline is not enabled.
        intent.putExtra("extra_confirm_disaster", !helper.isPushToplineEnable());

        activity.startActivityForResult(intent, requestCode);
    }
}
