/*
 * Settings screen that shows the stored weather location, fortune constellation and search-assist
 * state, and routes each button to a sub-screen, a dialog or a web page. A location fix goes
 * through onLocationChanged to handleLocation, which starts a reverse geo search. onResponse turns
 * the first result into coordinates and starts a weather request, and onLoaded writes the place
 * and coordinates to preferences only when that request yields a telop. resetLocationState is the
 * shared teardown that failure paths, pauses and provider loss call, and it needs requestId and
 * coordinates to still hold the values the requests were started with. onPause uses
 * launchingActivity, resumedFromIntent and taskToBackOnPause to decide whether to finish the
 * screen and send its task to the back.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.weltalin.android.ycommonwidget.common.GeoCallback;
import jp.co.weltalin.android.ycommonwidget.common.GeoFeature;
import jp.co.weltalin.android.ycommonwidget.common.GeoSearchClient;
import jp.co.weltalin.android.ycommonwidget.common.GeoXmlParser;
import jp.co.weltalin.android.ycommonwidget.common.LatLonConverter;
import jp.co.weltalin.android.ycommonwidget.common.SearchResultList;
import jp.co.weltalin.android.ycommonwidget.common.TaskListener;
import jp.co.weltalin.android.ycommonwidget.common.TaskManager;
import jp.co.weltalin.android.ycommonwidget.common.TaskRequest;
import jp.co.weltalin.android.ycommonwidget.search.SearchController;
import jp.co.weltalin.android.ycommonwidget.search.SearchIntentBuilder;

public class YCommonWidgetSettingsActivity extends YCommonWidgetBaseActivity
        implements LocationListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        TaskListener, GeoCallback {

    TextView constellationsText;

    /**
     * resetLocationState calls removeUpdates only when this is non-null.
     */
    LocationManager locationManager = null;
    private boolean flag = false;

    /** Records whether the last location lookup failed. */
    final void setLocationFailed(boolean failed) {
        flag = failed;
    }
    private ProgressDialog progressDialog = null;

    /**
     * Created in onCreate; onResume and refreshGeoText read from it, so they must not run before
     * onCreate.
     */
    protected PreferenceStore preferences = null;

    /**
     * Becomes true after handleLocation has started a reverse search, and resetLocationState(true)
     * clears it; while it is true, onLocationChanged ignores further fixes.
     */
    boolean locationReceived = false;
    /**
     * Constellation list indexed by the number stored under fortune_setting; it is also the data
     * behind the constellation picker.
     */
    ArrayList constellations = null;
    /**
     * URL of the pending reverse geo search, kept so resetLocationState can cancel it. It is null
     * when no search is pending or when the URL could not be built.
     */
    private String requestId = null;
    /**
     * Coordinates of the lookup in progress: first set from the device fix, then replaced by the
     * geo result's coordinates, and used both for the weather URL and to rebuild that URL for
     * cancelling.
     */
    private LatLonConverter coordinates = null;
    /**
     * Address of the first geo result, held between onResponse and onLoaded and cleared after each
     * outcome.
     */
    private String locationName = null;
    protected SystemDialogReceiver closeReceiver = null;
    private TaskManager weatherRequester = null;
    private GeoSearchClient geoLocator = null;

    private TextView geoText;

    /**
     * Set by the startActivity override and cleared in onResume, so a pause caused by opening a
     * screen from here never finishes this one in onPause.
     */
    boolean launchingActivity = false;
    /**
     * Read from the launch intent's extra and again from each new intent; when true, onPause may
     * finish this screen and move its task to the back.
     */
    boolean taskToBackOnPause = false;
    /**
     * Set by onNewIntent and cleared on every pause, so it only affects the first pause after a
     * new intent.
     */
    boolean resumedFromIntent = false;

    private CheckBox searchAssistCheck;
    private TextView searchAssistText;

    /**
     * Builds the intent through SearchIntentBuilder from the URL string resource, the application
     * context and appPackage. Starting it goes through this class's startActivity override, so
     * launchingActivity is set before the pause.
     */
    private void openWebPage(int urlResId) {
        SearchIntentBuilder builder = new SearchIntentBuilder(getString(urlResId));
        builder.setContext(getApplicationContext());
        builder.setAppPackage(appPackage);
        Intent intent = builder.build();
        startActivity(intent);
    }

    /**
     * Always stops location updates; with stopNetwork it also cancels pending requests, clears the
     * lookup state and dismisses any progress dialog. The weather request is cancelled by
     * rebuilding its URL from coordinates and appId, which only matches while coordinates still
     * hold the values the request started with, so coordinates is nulled only after cancel2.
     * Passing false leaves network state alone, as onLocationChanged does just before starting a
     * lookup.
     */
    private void resetLocationState(boolean stopNetwork) {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        if (stopNetwork) {
            if (requestId != null) {
                geoLocator.cancel(requestId);
                requestId = null;
            }
            if (coordinates != null) {
                String requestUrl = WeatherUrlBuilder.buildUrlFromLocation(coordinates, appId);
                weatherRequester.cancel2(requestUrl);
                coordinates = null;
            }
            // Clearing this lets onLocationChanged handle the next fix.
            locationReceived = false;

            handler.removeMessages(0);

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Shows the stored weather_location, or the no-setting text when the key is absent; called
     * from onResume and after onLoaded saves a new location.
     */
    private void refreshGeoText() {
        if (preferences.contains("weather_location")) {
            String location = preferences.getString("weather_location");
            geoText.setText(location);
        } else {
            String noSetting = getString(R.string.ycommonwidget_list_no_setting);
            geoText.setText(noSetting);
        }
    }

    private final Handler handler = new LocationHandler(this);

    /**
     * Handles the reverse geo search response. The status is not checked, and a parse exception,
     * an empty list or a null first entry each reset the lookup and show the location error
     * dialog. Only the first result is used.
     */
    @Override
    public final void onResponse(int status, byte[] data) {
        locationName = null;
        SearchResultList resultList = null;
        try {
            resultList = GeoXmlParser.parse(data);
        } catch (Exception e) {
            resetLocationState(true);
            showLocationError();
            return;
        }

        if (resultList == null || resultList.size() <= 0) {
            resetLocationState(true);
            showLocationError();
            return;
        }

        GeoFeature geoFeature = (GeoFeature) resultList.get(0);
        if (geoFeature == null) {
            resetLocationState(true);
            showLocationError();
            return;
        }

        // When the result has both coordinates they replace the device ones. Otherwise the
        // coordinates set in handleLocation are kept, so the null check below only fails if those
        // were already cleared.
        if (geoFeature.longitude != null && geoFeature.latitude != null) {
            double lat = Double.parseDouble(geoFeature.latitude);
            double lon = Double.parseDouble(geoFeature.longitude);
            coordinates = new LatLonConverter(lat, lon);
        }

        if (coordinates == null) {
            resetLocationState(true);
            showLocationError();
            return;
        }

        // The weather request gets a fresh ForecastDay as its tag; parseResponse fills its telop,
        // and onLoaded decides from it whether the location is saved.
        locationName = geoFeature.address;
        String requestUrl = WeatherUrlBuilder.buildUrlFromLocation(coordinates, appId);
        weatherRequester.load(requestUrl, this, new ForecastDay());
    }

    /**
     * Sets up geoLocator for a single result near the fix (paging 1, 1) and starts the reverse
     * search. coordinates starts as the device fix and is kept if the result carries none.
     * locationReceived is set only once the search has started; if reverseSearch throws, the state
     * is reset and the error dialog is shown instead.
     */
    public final void handleLocation(Location location) {
        geoLocator.setListener(this);
        geoLocator.setLocation(location);
        geoLocator.setPaging(1, 1);
        coordinates = new LatLonConverter(location);

        // 検索
        try {
            geoLocator.reverseSearch();
        } catch (Exception e) {
            resetLocationState(true);
            showLocationError();
            return;
        }

        // The reverse URL serves as the request id for cancelling. If building it fails, requestId
        // stays null and resetLocationState skips that cancel.
        try {
            requestId = geoLocator.buildReverseUrl();
        } catch (Exception e) {
            e.printStackTrace();
            requestId = null;
        }

        locationReceived = true;
    }

    /**
     * Parses the weather stream and copies only telop into the ForecastDay tag. It returns true
     * even when parsing throws; telop is then left as it was, and onLoaded reports the weather
     * error if it is null.
     */
    @Override
    public final boolean parseResponse(TaskRequest req) {

        try {
            ForecastDay forecastDay = WeatherUrlBuilder.parseForecast(req.getStream());
            ForecastDay data = (ForecastDay) req.getTag();
            data.telop = forecastDay.telop;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Shows the location-service error dialog; its single OK button only closes it.
     */
    public final void showLocationError() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.ycommonwidget_title_location_service);
        builder.setMessage(R.string.ycommonwidget_msg_location_error);
        builder.setPositiveButton("OK", null);
        builder.create();
        builder.show();
    }

    /**
     * Saves the place only when the weather response produced a telop; without one, nothing is
     * stored, the lookup is reset and the weather-location error is shown. On success, the
     * coordinates are read before resetLocationState(true) because that call nulls coordinates.
     * The three keys are then written, the label is refreshed, and a dialog shows the address in
     * place of {LOCATION}.
     */
    @Override
    public final void onLoaded(TaskRequest r) {

        ForecastDay data = (ForecastDay) r.getTag();
        if (data.telop == null) {
            resetLocationState(true);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.ycommonwidget_title_location_service);
            builder.setMessage(R.string.ycommonwidget_msg_weather_location_error);
            builder.setPositiveButton("OK", null);
            builder.create();
            builder.show();

            locationName = null;
            return;
        }

        String latitude = String.valueOf(coordinates.convertedLat);
        String longitude = String.valueOf(coordinates.convertedLon);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("weather_location", locationName);
        map.put("weather_latitude", latitude);
        map.put("weather_longitude", longitude);

        preferences.putAll(map);

        refreshGeoText();

        resetLocationState(true);

        final String address = locationName;
        String message = getString(R.string.ycommonwidget_msg_got_location)
                                .replace("{LOCATION}", address);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.ycommonwidget_title_location_result);
        dialog.setMessage(message);
        dialog.setPositiveButton("OK", null);
        dialog.create();
        dialog.show();

        locationName = null;
    }

    /**
     * Left empty, so a weather request ending here leaves the lookup state as it is until the next
     * resetLocationState(true), such as the one in onPause.
     */
    @Override
    public final void onError() {

    }

    /**
     * Left empty like onError; the lookup state is only cleared by a later reset.
     */
    @Override
    public final void onFailure() {

    }

    /*
     * (非 Javadoc)
     * @see
     * android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget
     * .CompoundButton, boolean)
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only the search-assist checkbox is wired to this listener; the saved preference and the
        // label follow its new state.
        int id = buttonView.getId();
        if (id == R.id.ycommonwidget_checkSettingSearchAssist) {
            SearchController.saveAssistPreference(this, isChecked);
            if (isChecked) {
                searchAssistText.setText(R.string.ycommonwidget_search_assist_enabled);
            } else {
                searchAssistText.setText(R.string.ycommonwidget_search_assist_disabled);
            }
        }
    }

    /*
     * (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // Each button id maps to one action; any other id does nothing.
        int id = v.getId();

        if (id == R.id.ycommonwidget_buttonSettingGeo) {
            // The geo screen receives appId through the extra. Because startActivity sets
            // launchingActivity, this screen is not finished by the pause that follows.
            Intent intent = new Intent(getApplicationContext(),
                    YCommonWidgetSettingsGeoActivity.class);
            intent.putExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_APP_ID", appId);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            startActivity(intent);
        } else if (id == R.id.ycommonwidget_buttonSettingConstellations) {

            // Picker over the constellations list; DismissClickListener and
            // FortuneDialogClickListener both receive this activity.
            ConstellationAdapter adapter = new ConstellationAdapter(this,
                    R.layout.ycommonwidget_constellations_adapter, constellations);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.ycommonwidget_title_constellations))
                    .setIcon(R.drawable.ycommonwidget_icon_fortune)
                    .setNegativeButton(getString(R.string.ycommonwidget_button_close), new DismissClickListener(this))
                    .setAdapter(adapter, new FortuneDialogClickListener(this))
                    .create().show();

        } else if (id == R.id.ycommonwidget_buttonSettingClearSearchHistory) {

            AlertDialog.Builder builder = null;
            builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.ycommonwidget_msg_clear_search_history);
            // OK hands off to StartUpdateClickListener with this activity; Cancel has no listener
            // and just closes the dialog.
            builder.setPositiveButton("OK", new StartUpdateClickListener(this));
            builder.setNegativeButton(getString(R.string.ycommonwidget_button_cancel), null);
            builder.create();
            builder.show();

        } else if (id == R.id.ycommonwidget_buttonTerms) {
            openWebPage(R.string.ycommonwidget_terms_url);
        } else if (id == R.id.ycommonwidget_buttonPrivacyPolicy) {
            openWebPage(R.string.ycommonwidget_privacy_policy_url);
        } else if (id == R.id.ycommonwidget_buttonGuidelines) {
            openWebPage(R.string.ycommonwidget_guidelines_url);
        } else if (id == R.id.ycommonwidget_buttonHelp) {
            openWebPage(R.string.ycommonwidget_help_url);
        }
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Builds the screen, the request clients and the preference store, and wires every button
        // and the checkbox to this activity. It also registers closeReceiver for
        // ACTION_CLOSE_SYSTEM_DIALOGS, which onDestroy unregisters.
        int layoutId = R.layout.ycommonwidget_settings_activity;
        super.onCreate(savedInstanceState);

        setContentView(layoutId);

        showTitlebar(getString(R.string.ycommonwidget_title_settings), 0);

        // Both clients are created after super.onCreate and use the inherited appId.
        weatherRequester = new TaskManager();
        geoLocator = new GeoSearchClient(appId);
        
        constellations = Constellation.loadAll(getApplicationContext());

        preferences = new PreferenceStore(getApplicationContext());

        geoText = (TextView) findViewById(R.id.ycommonwidget_textSettingGeo);
        constellationsText = (TextView) findViewById(R.id.ycommonwidget_textSettingConstellations);
        searchAssistCheck = (CheckBox) findViewById(R.id.ycommonwidget_checkSettingSearchAssist);
        searchAssistText = (TextView) findViewById(R.id.ycommonwidget_textSettingSearchAssistEnabled);

        View button = findViewById(R.id.ycommonwidget_buttonSettingGeo);
        button.setOnClickListener(this);

        button = findViewById(R.id.ycommonwidget_buttonSettingConstellations);
        button.setOnClickListener(this);

        button = findViewById(R.id.ycommonwidget_buttonSettingClearSearchHistory);
        button.setOnClickListener(this);

        button = findViewById(R.id.ycommonwidget_buttonTerms);
        button.setOnClickListener(this);

        button = findViewById(R.id.ycommonwidget_buttonPrivacyPolicy);
        button.setOnClickListener(this);

        button = findViewById(R.id.ycommonwidget_buttonGuidelines);
        button.setOnClickListener(this);

        button = findViewById(R.id.ycommonwidget_buttonHelp);
        button.setOnClickListener(this);

        searchAssistCheck.setOnCheckedChangeListener(this);

        // ホームボタンが押された際に払われるブロードキャストを受け取るように
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        closeReceiver = new SystemDialogReceiver(this);
        registerReceiver(closeReceiver, filter);

        Intent intent = getIntent();
        // Defaults to false when the extra is missing; onNewIntent reads it again from each new
        // intent.
        taskToBackOnPause = intent.getBooleanExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_TASK_TO_BACK_WHEN_ONPAUSE",
                false);
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate and cancels every pending geo and
        // weather request before the activity goes away.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
        if (geoLocator != null) {
            geoLocator.cancelAll();
        }
        if (weatherRequester != null) {
            weatherRequester.cancelAll();
        }
        super.onDestroy();
    }

    /*
     * (非 Javadoc)
     * @see android.location.LocationListener#onLocationChanged(android.location. Location)
     */
    @Override
    public void onLocationChanged(Location location) {
        // Only the first fix is used: updates are removed without touching network state, then
        // handleLocation runs. Later fixes are ignored while locationReceived is true.
        if (locationReceived == false) {
            resetLocationState(false);
            handleLocation(location);
        }
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Marks the next pause as following a new intent and replaces taskToBackOnPause with this
        // intent's extra.
        resumedFromIntent = true;
        taskToBackOnPause = intent.getBooleanExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_TASK_TO_BACK_WHEN_ONPAUSE", false);

    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        // Any location lookup in progress is abandoned on every pause.
        resetLocationState(true);

        // Example: nothing was launched from here, the screen was resumed from a new intent, it is
        // not the task root and the extra is true, so the task moves back and this screen
        // finishes. As task root it only finishes, and with launchingActivity true neither action
        // happens.
        boolean moveToBack = false;
        boolean finishThis = false;
        if (launchingActivity == false) {
            if (resumedFromIntent) {
                if (isTaskRoot()) {
                    // タスクのルートであれば終了のみ行う
                    moveToBack = false;
                    finishThis = true;
                }
                else if (taskToBackOnPause) {
                    moveToBack = true;
                    finishThis = true;
                }
            }
            else if (taskToBackOnPause) {
                moveToBack = true;
                finishThis = true;
            }
        }

        resumedFromIntent = false;

        // The task is moved back only when HomeActivityChecker.hasHomeActivity returns false for
        // the application context.
        if (moveToBack && !HomeActivityChecker.hasHomeActivity(getApplicationContext())) {
            moveTaskToBack(true);
        }

        // isFinishing keeps finish from being called a second time.
        if (finishThis && !isFinishing()) {
            finish();
        }
    }

    /*
     * (非 Javadoc)
     * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
     */
    @Override
    public void onProviderDisabled(String provider) {
        // Losing the provider abandons the lookup.
        resetLocationState(true);
    }

    /*
     * (非 Javadoc)
     * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshGeoText();

        // fortune_setting holds the constellation index as text; for example, "3" shows the name
        // of constellations.get(3).
        if (preferences.contains("fortune_setting")) {
            String str = preferences.getString("fortune_setting");
            int i = Integer.parseInt(str);
            Constellation item = (Constellation) constellations.get(i);
            constellationsText.setText(item.getName());
        } else {
            String noSetting = getString(R.string.ycommonwidget_list_no_setting);
            constellationsText.setText(noSetting);
        }

        // setChecked triggers onCheckedChanged only when the state changes, and that saves the
        // same value back.
        boolean enabled = SearchController.isAssistEnabled(this);
        searchAssistCheck.setChecked(enabled);

        if (enabled) {
            searchAssistText.setText(R.string.ycommonwidget_search_assist_enabled);
        } else {
            searchAssistText.setText(R.string.ycommonwidget_search_assist_disabled);
        }
        // Cleared here so that, after returning from a launched screen, the next pause is judged
        // normally.
        launchingActivity = false;
    }

    /*
     * (非 Javadoc)
     * @see android.location.LocationListener#onStatusChanged(java.lang.String, int,
     * android.os.Bundle)
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extra) {

        // Out of service and temporarily unavailable both abandon the lookup; available does
        // nothing.
        switch (status) {
            case LocationProvider.AVAILABLE:
                break;
            case LocationProvider.OUT_OF_SERVICE:
                resetLocationState(true);
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                resetLocationState(true);
                break;
        }
    }

    /*
     * (非 Javadoc)
     * @see android.content.ContextWrapper#startActivity(android.content.Intent)
     */
    @Override
    public void startActivity(Intent intent) {
        // Every launch from this activity, including openWebPage and the geo screen, passes
        // through here and flags the coming pause.
        launchingActivity = true;
        super.startActivity(intent);
    }
}
