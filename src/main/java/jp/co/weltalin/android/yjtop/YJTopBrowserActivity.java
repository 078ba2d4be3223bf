/*
 * Sends an install report and an app-start report through YJASrdService in a background task, then
 * examines the intent's URI. A URI whose host, path and source query all match the lists in
 * YJAConstants is treated as a widget search. For such a search, stored preferences decide between
 * rewriting the query into another search URL, opening the URI as is, or asking once with a dialog
 * whose answer is stored. Every other case, including a missing URI, opens the original URI in
 * BrowserActivity.
 */
package jp.co.weltalin.android.yjtop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import jp.co.weltalin.android.yjtop.browser.BrowserActivity;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;

/**
 * Opens a view URI in the browser screen. A Google search from a widget may be sent to Yahoo
 * search instead, depending on a stored choice.
 */
public class YJTopBrowserActivity extends Activity {

    private static final String TAG = YJTopBrowserActivity.class.getSimpleName();
    static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

    private static final int DIALOG_ID = 1;

    /**
     * Kept as a field so the dialog's positive button can still rewrite the query after onCreate
     * has returned.
     */
    String mQuery = null;
    private String mSource = null;

    private String mHost = null;
    private String mPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        YJABackgroundHandler.execute(new Runnable() {

            @Override
            public void run() {
                // トピックス通知の通知タイプ取得
                int type = intent.getIntExtra("topics_notify_type", -1);

                // インス送信
                YJASrdService.sendSrdInst(getApplicationContext());

                // YJApp起動送信
                YJASrdService.sendSrdStartYJApp(getApplicationContext(), type);
            }
        });

        Uri uri = intent.getData();

        if (uri != null) {
            try {
                // return value is null if not specified
                mQuery = uri.getQueryParameter("q");
                mSource = uri.getQueryParameter("source");

                mHost = uri.getHost();
                mPath = uri.getPath();

                boolean isGoogleSearch = false;
                boolean isWidgetSearch = false;
                // Exact matches against constant lists; a missing host, path or source is null and
                // matches only if a list contains null.
                boolean isGoogleSearchHost = Arrays.asList(YJAConstants.GOOGLE_HOST_LIST).contains(mHost);
                boolean isGoogleSearchPath = Arrays.asList(YJAConstants.GOOGLE_MOBILE_PATH_LIST).contains(mPath);
                boolean isWidgetSearchSource = Arrays.asList(YJAConstants.GOOGLE_SEARCH_SOURCE_WIDGET_LIST).contains(mSource);

                // Host and path must both match; the source then decides whether the widget branch
                // is taken.
                if (isGoogleSearchHost && isGoogleSearchPath) {

                    isGoogleSearch = true;
                    if (isWidgetSearchSource) {
                        isWidgetSearch = true;
                    }

                    if (isGoogleSearch && isWidgetSearch) {

                        // searchYahoo holds the stored dialog answer; isOptin records that the
                        // dialog has already been offered.
                        boolean searchYahoo = sPref.getSearchChangeYahoo();
                        boolean isOptin = sPref.getSearchChangeYahooIsOptin();

                        if (searchYahoo) {
                            startBrowserChangeYSearch(mQuery);
                        } else {
                            // Already asked and declined: the original URI opens.
                            if (isOptin) {
                                startBrowser();
                            } else {
                                // The flag is set before the dialog shows, so the dialog is
                                // offered only once. Cancelling it opens the original URI without
                                // storing an answer.
                                sPref.setSearchChangeYahooIsOptin(true);
                                showDialog(DIALOG_ID);
                            }
                        }
                    } else {
                        startBrowser();
                    }
                } else {
                    startBrowser();
                }

            } catch (UnsupportedOperationException e) {
                // getQueryParameter throws UnsupportedOperationException for non-hierarchical URIs
                // such as mailto:, and such URIs open unchanged.
                e.printStackTrace();
                startBrowser();
            }
        } else {
            startBrowser();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;

        switch (id) {

            case DIALOG_ID:

                // Both buttons share one listener that branches on the button id, and cancelling
                // the dialog (back key) opens the original URI.
                dialog = new AlertDialog.Builder(this).setTitle(2131230760).setIcon(R.drawable.icon_128).setMessage(2131231178).setPositiveButton(android.R.string.ok, mDialogOnClickListener)
                        .setNegativeButton(android.R.string.cancel, mDialogOnClickListener).setOnCancelListener(new DialogInterface.OnCancelListener() {

                            public void onCancel(DialogInterface d) {
                                startBrowser();
                            }
                        }).create();

                break;

            default:

                dialog = super.onCreateDialog(id);

                break;
        }

        return dialog;
    }

    private DialogInterface.OnClickListener mDialogOnClickListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            switch (which) {

                case DialogInterface.BUTTON_POSITIVE:

                    dialog.dismiss();
                    // Storing true sends later widget searches straight to the rewritten search,
                    // with no dialog.
                    sPref.setSearchChangeYahoo(true);
                    startBrowserChangeYSearch(mQuery);

                    break;

                case DialogInterface.BUTTON_NEGATIVE:

                    dialog.dismiss();
                    // Storing false, with the opt-in flag already set, makes later widget searches
                    // open the original URI.
                    sPref.setSearchChangeYahoo(false);
                    startBrowser();

                    break;

                default:
                    break;
            }
        }
    };

    final void startBrowserChangeYSearch(String query) {

        try {
            // Builds a search URL with the query in p and fixed fr and ei values;
            // appendQueryParameter encodes the query, so "a b" becomes p=a%20b. Any failure falls
            // back to the original URI.
            Uri uri = new Uri.Builder().scheme("http").authority("search.weltalin.co.jp").path("/search").appendQueryParameter("p", query).appendQueryParameter("fr", "yjapp_tab_gw")
                    .appendQueryParameter("ei", "UTF-8").build();
            startBrowser(uri);
        } catch (Exception e) {
            startBrowser();
        }
    }

    final void startBrowser() {
        // Reopens the incoming URI unchanged; it is null when the intent carried no data.
        startBrowser(getIntent().getData());
    }

    private void startBrowser(Uri uri) {

        Intent intent = getIntent();
        Intent nIntent = new Intent(getApplicationContext(), BrowserActivity.class);

        // CLEAR_TOP reuses an existing browser instance in the task and closes the activities above
        // it.
        nIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        nIntent.setAction(intent.getAction());
        nIntent.setData(uri);

        // The starting-package extra is forwarded only when the incoming intent has it.
        if (intent.hasExtra("jp.co.weltalin.android.yjtop.EXTRA_START_BROWSER_PACKAGE")) {
            nIntent.putExtra("jp.co.weltalin.android.yjtop.EXTRA_START_BROWSER_PACKAGE", intent.getStringExtra("jp.co.weltalin.android.yjtop.EXTRA_START_BROWSER_PACKAGE"));
        }

        startActivity(nIntent);
        // Finishing with a zero transition means only the browser is seen.
        finish();
        overridePendingTransition(0, 0);
    }
}
