/*
 * Shared base for the search fragments: it resolves which tracking parameter accompanies a query,
 * opens result URLs in the browser while finishing the host activity, and manages search history
 * through a SearchService. Most helpers read extras from the host activity's intent ("event",
 * "from", "from_service", "fr2"), the same keys SearchActivity writes. History writes and clears
 * run on the io scheduler and their results are not observed. Subclasses supply the focus-change
 * and new-intent handling the activity calls.
 */
package jp.co.weltalin.android.yjtop.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.search.SearchFr;
import jp.co.weltalin.android.yjtop.application.search.SearchService;
import jp.co.weltalin.android.yjtop.browser.BrowserIntents;
import jp.co.weltalin.android.yjtop.common.ApplicationRequestPermission;
import jp.co.weltalin.android.yjtop.common.SoftInputHelper;
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment;
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder;
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment;
import jp.co.weltalin.android.yjtop.domain.browser.BrowserConsts;
import jp.co.weltalin.android.yjtop.domain.pacific.PacificDetailSource;
import jp.co.weltalin.android.yjtop.domain.util.DateRequest;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

import java.util.Objects;

public abstract class SearchFragmentBase extends Fragment implements AbstractDialogFragment.DialogResultListener {

    /**
     * Created in the constructor from the domain registry and exposed to subclasses through
     * getHistoryManager.
     */
    private final SearchService historyManager;

    public SearchFragmentBase() {
        historyManager = new SearchService(DomainRegistry.getInstance());
    }

    /**
     * A detached fragment or any event other than the two widget events yields "", which
     * resolveQuery treats as no widget parameter; "widget_text" and "widget_voice" each map to
     * their own SearchFr parameter.
     */
    private String getWidgetQueryFromEvent() {
        final Activity activity = getActivityOrNull();
        if (activity == null) {
            return "";
        }
        final String event = Objects.toString(activity.getIntent().getStringExtra("event"), "");
        if (!event.equals("widget_text") && !event.equals("widget_voice")) {
            return "";
        }
        SearchFr fr = new SearchFr(DomainRegistry.getInstance());
        if (event.equals("widget_text")) {
            return fr.getSwdtParam();
        } else {
            return fr.getSwdtYjvoiceParam();
        }
    }

    /**
     * A detached fragment uses the HOME ordinal; otherwise the "from_service" extra is used, with
     * 0 when it is missing.
     */
    private String getOriginQuery() {
        final Activity activity = getActivityOrNull();
        return new SearchFr(DomainRegistry.getInstance()).getFrParam(activity == null
                ? SearchFr.OriginService.HOME.ordinal()
                : activity.getIntent().getIntExtra("from_service", 0));
    }

    private static BrowserConsts.From getFromOf(Intent intent) {
        BrowserConsts.From defaultVal = BrowserConsts.From.EXTERNAL;
        // Same decoding as SearchActivity.readFromExtra: a missing "from" reads as EXTERNAL.
        return BrowserConsts.From.of(intent.getIntExtra("from", defaultVal.ordinal()), defaultVal);
    }

    /**
     * Returns true only for an INTERNAL_BROWSER_SEARCH launch whose event is neither
     * "browser_srch_bot" nor "browser_srch"; every other origin returns false. Example:
     * startWebSearch with event "browser" stores INTERNAL_BROWSER_SEARCH and event "browser", so
     * this returns true.
     */
    static boolean isNotBrowserSearch(Intent intent) {
        if (getFromOf(intent) != BrowserConsts.From.INTERNAL_BROWSER_SEARCH) {
            return false;
        }
        final String event = intent.getStringExtra("event");
        return !TextUtils.equals(event, "browser_srch_bot") &&
                !TextUtils.equals(event, "browser_srch");
    }

    public abstract void onWindowFocusChanged(boolean hasFocus);

    public abstract void onNewSearchIntent(Intent intent);

    /**
     * The timestamp is taken when the call is made, and the write runs on the io scheduler.
     */
    protected void recordHistory(String query) {
        historyManager.addHistory(query, new DateRequest(Calendar.getInstance().getTime()))
                .subscribeOn(AppSchedulers.io())
                .subscribe();
    }

    protected void openUrl(String url) {
        openUrlWithVoice(url, null, false);
    }

    /**
     * Nothing happens if the fragment is detached. The origin from the activity's intent is passed
     * on to the browser, and voiceTransition is encoded as 1 or 0.
     */
    protected void openUrlWithVoice(String url, Bundle voiceState, boolean voiceTransition) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final Intent activityIntent = activity.getIntent();
        BrowserConsts.From from = getFromOf(activityIntent);
        Intent intent = BrowserIntents.createIntent(activity, url, from.ordinal());
        intent.putExtra("EXTRA_VOICE_UI_TRANSITION", voiceTransition ? 1 : 0);
        intent.putExtra("EXTRA_VOICE_UI_STATE", voiceState);
        startActivity(intent);
        // With a voice state both animations are zero; otherwise the default transition applies.
        if (voiceState != null) {
            activity.overridePendingTransition(0, 0);
        }

        String event = activityIntent.getStringExtra("event");
        // Only launches with event "tpcache" or "headline" log a detail source built from the url
        // and origin ordinal.
        if ("tpcache".equals(event) || "headline".equals(event)) {
            DomainRegistry.getInstance().getPacificRepository().log(PacificDetailSource.create(url, from.ordinal()));
        }

        // The search activity finishes once the browser is started, so it does not stay behind the
        // browser.
        activity.finish();

    }

    /**
     * Unlike clearAllHistory, completion is observed on the main thread.
     */
    protected void clearHistory() {
        historyManager
                .clear()
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .subscribe();
    }

    protected void dismissHistoryResetDialog() {
        // The tag matches the one set in showHistoryResetDialog; when no dialog is shown, nothing
        // happens.
        DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag("TAG_HISTORY_RESET_DIALOG");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    /**
     * Precedence is widget parameter, then the given query, then the origin fr parameter. Example:
     * query "" with event "headline" returns getOriginQuery(). query must be non-null since
     * isEmpty is called on it.
     */
    protected String resolveQuery(String query) {
        String queryFromEvent = getWidgetQueryFromEvent();
        if (!queryFromEvent.isEmpty()) {
            return queryFromEvent;
        }
        return query.isEmpty() ? getOriginQuery() : query;
    }

    protected String getFr2() {
        final Activity activity = getActivity();
        // A detached fragment or missing "fr2" extra gives "".
        return Objects.toString(activity == null ? null : activity.getIntent().getStringExtra("fr2"), "");
    }

    /**
     * Throws IllegalStateException instead of returning null when the fragment is detached.
     */
    protected Activity getActivityOrThrow() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            return activity;
        }
        throw new IllegalStateException("Unexpected: activity is null");
    }

    protected Activity getActivityOrNull() {
        return getActivity();
    }

    protected SearchService getHistoryManager() {
        return historyManager;
    }

    void hideKeyboard(SoftInputHelper softInputHelper, EditText editText) {
        // The result arrives on the EditText's handler thread. The microphone permission is asked
        // for only once the keyboard is actually hidden; voice starts when it is granted.
        boolean pending = softInputHelper.hideSoftInput(editText, new ResultReceiver(editText.getHandler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                // Both a fresh hide and an already-hidden keyboard count as hidden.
                if (resultCode == InputMethodManager.RESULT_HIDDEN || resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN) {
                    ApplicationRequestPermission.requestAudioPermission(SearchFragmentBase.this);
                }
            }
        });
        // When no asynchronous result will follow, the permission is asked for immediately instead.
        if (!pending) {
            ApplicationRequestPermission.requestAudioPermission(this);
        }
    }

    protected void clearAllHistory() {
        historyManager
                .clearAll()
                .subscribeOn(AppSchedulers.io())
                .subscribe();
    }

    /**
     * The tag lets dismissHistoryResetDialog find this dialog again.
     */
    protected void showHistoryResetDialog() {
        new AlertDialogBuilder(this)
                .title(R.string.search_dialog_title_history_reset)
                .message(R.string.search_dialog_msg_history_reset)
                .positiveButton(R.string.reset)
                .negativeButton(R.string.cancel)
                .tag("TAG_HISTORY_RESET_DIALOG")
                .show(AlertDialogFragment.class);
    }

}
