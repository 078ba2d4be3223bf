/*
 * Place search screen: the text in the edit field is sent as a paged geo search of 10 results per
 * page, and each response is appended to GeoAdapter while a list footer shows the loading,
 * no-result or error state. refresh advances pageIndex and requests the next page only while
 * hasMore is true, and requestKey marks a search in flight. Tapping a result starts a weather
 * request for its coordinates behind a progress dialog. When that request yields a telop, the
 * place and coordinates are saved to preferences and the screen finishes; it also finishes on the
 * soft right key and on onUserLeaveHint.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.android.ycommonwidget.common.GeoCallback;
import jp.co.weltalin.android.ycommonwidget.common.GeoFeature;
import jp.co.weltalin.android.ycommonwidget.common.GeoSearchClient;
import jp.co.weltalin.android.ycommonwidget.common.GeoXmlParser;
import jp.co.weltalin.android.ycommonwidget.common.LatLonConverter;
import jp.co.weltalin.android.ycommonwidget.common.SearchResultList;
import jp.co.weltalin.android.ycommonwidget.common.TaskListener;
import jp.co.weltalin.android.ycommonwidget.common.TaskManager;
import jp.co.weltalin.android.ycommonwidget.common.TaskRequest;

public class YCommonWidgetSettingsGeoActivity extends YCommonWidgetBaseActivity
        implements AdapterView.OnItemClickListener, TaskListener, GeoCallback,
        Refreshable {

    /**
     * Shown while the weather request for a tapped result runs; it is created in onItemClick and
     * dismissed by onLoaded or onError.
     */
    private ProgressDialog progressDialog;

    /**
     * Zero-based page counter; each search asks for page pageIndex + 1.
     */
    protected int pageIndex = 0;
    /**
     * Search URL of the page request in flight; it is null once its response or a failure has been
     * handled.
     */
    protected String requestKey = null;
    /**
     * Set from each response; refresh loads nothing more while it is false.
     */
    protected boolean hasMore = false;
    GeoAdapter adapter = null;

    /**
     * Address and coordinates of the tapped result, kept until the weather request resolves.
     */
    private String selectedLocation = null;
    private LatLonConverter selectedCoordinates = null;

    private TaskManager weatherRequester = null;
    private GeoSearchClient geoLocator = null;

    private final Handler handler = new GeoHandler(this);

    // footerType: 0=非表示, 1=読み込み中, 2=検索結果なし, 3=読み込みエラー
    private void updateFooter(int footerType) {
        // The footer is hidden only for type 0 and shown otherwise. Type 0 leaves the text as it
        // was, and the progress bar shows only for type 1. Each view is skipped when it cannot be
        // found.
        View footer = findViewById(R.id.ycommonwidget_RelativeLayoutItemFooter);
        if (footer != null) {
            int visibility = View.VISIBLE;
            if (footerType == 0) {
                visibility = View.GONE;
            }
            footer.setVisibility(visibility);
        }

        TextView footerText = (TextView) findViewById(R.id.ycommonwidget_TextViewFooter);
        if (footerText != null) {
            if (footerType == 1) {
                footerText.setText(R.string.ycommonwidget_text_geo_downloading);
            } else if (footerType == 2) {
                footerText.setText(R.string.ycommonwidget_text_geo_no_result);
            } else if (footerType == 3) {
                footerText.setText(R.string.ycommonwidget_text_geo_download_error);
            }
        }

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.ycommonwidget_ProgressBarMore);
        if (progressBar != null) {
            if (footerType == 1) {
                progressBar.setVisibility(ProgressBar.VISIBLE);
            } else {
                progressBar.setVisibility(ProgressBar.GONE);
            }
        }
    }

    /**
     * The soft right key closes the screen without saving anything.
     */
    @Override
    protected final void onSoftRightKeyUp() {
        finish();
    }

    /**
     * A status other than 200 or a parse exception shows the error footer. An empty list shows
     * no-result on the first page and hides the footer on later ones. requestKey is cleared first
     * so that requestPage can start the next search.
     */
    @Override
    public final void onResponse(int status, byte[] data) {

        boolean hasMore = false;
        boolean parseError = false;
        SearchResultList resultList = null;
        requestKey = null;

        if (status != 200) {
            updateFooter(3);
        } else {

            try {
                resultList = GeoXmlParser.parse(data);
            } catch (Exception e) {
                e.printStackTrace();
                parseError = true;
            }

            if (parseError) {
                updateFooter(3);
            } else if (resultList == null || resultList.size() == 0) {

                if (pageIndex == 0) {
                    updateFooter(2);
                } else {
                    updateFooter(0);
                }

            } else {

                // Index just past this page's last item, that is pageIndex * 10 + 10. With
                // totalCount 25, pageIndex 1 gives 20 < 25, so more pages remain; pageIndex 2
                // gives 30, so the footer is hidden.
                int lastIndex = pageIndex * 10 + 1 + 10 - 1;
                if (lastIndex < resultList.totalCount) {
                    hasMore = true;
                    updateFooter(1);
                } else {
                    hasMore = false;
                    updateFooter(0);
                }
                if (adapter != null) {
                    adapter.addItems(resultList);
                }
            }
        }

        // Written after every response, so an error or an empty page stops further refresh.
        this.hasMore = hasMore;

        // adapter is null after onDestroy, so responses that arrive later add nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies telop from the parsed weather stream into the ForecastDay tag. It returns true even
     * on a parse exception, which leaves telop unset for onLoaded to report.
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
     * Advances to the next page only while the last response reported more results.
     */
    @Override
    public final void refresh() {
        if (hasMore) {
            pageIndex++;
            requestPage();
        }
    }

    /**
     * Without a telop nothing is saved: the dialog closes, the selection is dropped and an error
     * is shown, so another result can be picked. On success, the three location keys are written
     * through a new PreferenceStore and the screen finishes.
     */
    @Override
    public final void onLoaded(TaskRequest r) {

        ForecastDay data = (ForecastDay) r.getTag();
        if (data.telop == null) {
            progressDialog.dismiss();
            progressDialog = null;

            selectedLocation = null;
            selectedCoordinates = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.ycommonwidget_title_location_service);
            builder.setMessage(R.string.ycommonwidget_msg_weather_location_error);
            builder.setPositiveButton("OK", null);
            builder.create();
            builder.show();

            return;
        }

        // The coordinates are read before the selection is cleared below.
        String latitude = String.valueOf(selectedCoordinates.convertedLat);
        String longitude = String.valueOf(selectedCoordinates.convertedLon);

        PreferenceStore p = new PreferenceStore(this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("weather_location", selectedLocation);
        map.put("weather_latitude", latitude);
        map.put("weather_longitude", longitude);
        p.putAll(map);

        selectedLocation = null;
        selectedCoordinates = null;

        progressDialog.dismiss();
        progressDialog = null;

        finish();
    }

    /**
     * Ends a weather request that gave no result by closing the progress dialog and dropping the
     * selection.
     */
    @Override
    public final void onError() {

        progressDialog.dismiss();
        progressDialog = null;

        selectedLocation = null;
        selectedCoordinates = null;
    }

    /**
     * Hides the footer, clears requestKey and requests the same page again, since pageIndex is
     * unchanged.
     */
    @Override
    public final void onFailure() {

        updateFooter(0);
        requestKey = null;
        requestPage();
    }

    /**
     * Only resets the counter; the adapter's items are left as they are.
     */
    public final void resetPage() {
        pageIndex = 0;
    }

    /**
     * If a request is in flight under requestKey, this cancels it and starts nothing. If
     * requestKey is null, it builds a search from the edit text for page pageIndex + 1 with 10
     * results and records the URL in requestKey. If the key's request is no longer loading, it
     * does nothing.
     */
    public final void requestPage() {
        if (requestKey != null && geoLocator.isLoading(requestKey)) {
            geoLocator.cancel(requestKey);
        } else if (requestKey == null) {
            EditText editText = (EditText) findViewById(R.id.ycommonwidget_EditTextGeo);
            if (editText != null) {
                SpannableStringBuilder ssb = (SpannableStringBuilder) editText.getText();

                try {
                    geoLocator.setListener(this);
                    int nextPageIndex = pageIndex + 1;
                    geoLocator.setQuery(ssb.toString());
                    geoLocator.setPaging(nextPageIndex, 10);

                    // The URL is stored before the search starts so that the response can clear
                    // it. If search throws, the key stays set and the error is only printed.
                    requestKey = geoLocator.buildSearchUrl();

                    // 検索
                    try {
                        updateFooter(1);
                        geoLocator.search();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /*
     * (非 Javadoc)
     * @see
     * android.app.Activity#onConfigurationChanged(android.content.res.Configuration
     * )
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // After a configuration change, the keypad visibility is recomputed only when the search
        // field has focus.
        super.onConfigurationChanged(newConfig);

        EditText editText = (EditText) findViewById(R.id.ycommonwidget_EditTextGeo);
        if (editText.hasFocus()) {
            updateKeypadVisibility((Configuration) null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ycommonwidget_settings_geo);

        showTitlebar(getString(R.string.ycommonwidget_title_geo),
                R.layout.ycommonwidget_normal_titlebar);

        // The soft right button shows the back label, and it is visible and enabled when that
        // string resolves.
        String softRightKey = getString(R.string.ycommonwidget_button_back);
        boolean enableSoftRightButton = softRightKey != null;
        Button soft = (Button) findViewById(R.id.ycommonwidget_baseSoftRightButton);
        soft.setEnabled(enableSoftRightButton);
        soft.setVisibility(enableSoftRightButton ? View.VISIBLE : View.INVISIBLE);
        soft.setText(softRightKey);

        weatherRequester = new TaskManager();
        geoLocator = new GeoSearchClient(appId);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater
                .inflate(R.layout.ycommonwidget_settings_geo_adapter_footer, null);
        ListView listView = (ListView) findViewById(R.id.ycommonwidget_ListViewGeo);
        // The footer is added before setAdapter, and with isSelectable false it is not selectable.
        listView.addFooterView(view, null, false);

        adapter = new GeoAdapter(this);
        // The adapter keeps this activity as its listener, the Refreshable whose refresh loads
        // more pages.
        adapter.listener = this;

        listView = (ListView) findViewById(R.id.ycommonwidget_ListViewGeo);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The footer starts hidden.
        updateFooter(0);

        EditText editText = (EditText) findViewById(R.id.ycommonwidget_EditTextGeo);
        editText.setOnKeyListener(new SearchKeyListener(this, editText));
        // The field takes focus at start; onResume and onWindowFocusChanged check that focus to
        // decide on the keypad.
        editText.requestFocus();
        editText.setOnFocusChangeListener(new GeoFocusChangeListener(this));
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {

        // Cancels every pending search and weather request and drops the adapter, so onResponse no
        // longer adds items.
        super.onDestroy();

        if (geoLocator != null) {
            geoLocator.cancelAll();
        }
        adapter = null;
        if (weatherRequester != null) {
            weatherRequester.cancelAll();
        }
        // Not set to null: cancelling reports onError, which dismisses it again.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /*
     * (非 Javadoc)
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView
     * , android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView parent, View view,
            final int position, long id) {

        // The bounds check skips positions past the items, such as the footer row after the last
        // result.
        List items = adapter.getItems();
        if (items.size() > position) {
            GeoFeature d = (GeoFeature) items.get(position);
            selectedLocation = d.address;
            selectedCoordinates = new LatLonConverter(Double.parseDouble(d.latitude),
                    Double.parseDouble(d.longitude));

            // The spinner stays up until onLoaded or onError dismisses it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.ycommonwidget_msg_requesting_weather));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            // The ForecastDay tag is filled by parseResponse and read by onLoaded.
            String url = WeatherUrlBuilder.buildUrlFromLocation(selectedCoordinates, appId);
            weatherRequester.load(url, this, new ForecastDay());

        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Recomputes the keypad visibility on resume while the search field has focus.
        EditText editText = (EditText) findViewById(R.id.ycommonwidget_EditTextGeo);
        if (editText.hasFocus()) {
            updateKeypadVisibility((Configuration) null);
        }
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onUserLeaveHint()
     */
    @Override
    protected void onUserLeaveHint() {
        // When the user navigates away, this screen finishes instead of staying in the back stack.
        super.onUserLeaveHint();
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        EditText editText = (EditText) findViewById(R.id.ycommonwidget_EditTextGeo);
        // This runs only when the window regains focus while the search field is focused. The
        // ShowKeyboardRunnable is set as the message callback, so the handler runs it on the
        // handler's thread.
        if (hasWindowFocus && editText == getCurrentFocus()) {
            Message message = Message.obtain(handler, new ShowKeyboardRunnable(this, editText));
            handler.sendMessage(message);
        }
    }

    /**
     * Result receiver built with a null Handler, so onReceiveResult is not posted to a specific
     * thread. Each result recomputes the keypad visibility from the activity's current
     * configuration and ignores resultCode and resultData.
     */
    static class KeyboardResultReceiver extends ResultReceiver {
        final GeoFocusChangeListener focusListener;

        KeyboardResultReceiver(final GeoFocusChangeListener focusListener) {
            super(null);
            this.focusListener = focusListener;
        }

        @Override
        protected void onReceiveResult(final int resultCode, final Bundle resultData) {
            this.focusListener.activity.updateKeypadVisibility(this.focusListener.activity.getResources()
                            .getConfiguration()
            );
        }
    }
}
