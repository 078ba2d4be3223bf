/*
 * A search settings screen whose checkboxes show and edit values in SearchPreferenceRepository.
 * onCreateView reads each stored value into its checkbox and connects each row to a handler. Most
 * handlers flip a box, store the new value and send a log event. Clearing history goes through a
 * confirmation dialog whose positive result returns in onDialogResult, which runs
 * SearchService.clear on the background scheduler and keeps its Disposable so that onPause can
 * cancel it. View and click logging goes through settingsHolder, whose parent screen comes from
 * the host when the host provides one.
 */
package jp.co.weltalin.android.yjtop.setting.search;

import jp.co.weltalin.android.yjtop.domain.repository.preference2.SearchPreferenceRepository;

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;

import jp.co.weltalin.android.yjtop.setting.ActionBarHost;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.search.SearchService;
import jp.co.weltalin.android.yjtop.browser.BrowserIntents;
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment;
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment;
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.SearchSettingState;
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.SettingLogEvents;


import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

public class SearchSettingFragment extends Fragment implements AbstractDialogFragment.DialogResultListener {

    /**
     * Both confirmation dialogs share this tag; they are told apart by request code.
     */
    private static final String TAG_HISTORY_DELETE = "history_delete_dialog";
    /**
     * Request code for the dialog that only clears history.
     */
    private static final int REQUEST_HISTORY_CLEAR = 1;
    /**
     * Request code for the dialog that clears history and then turns the delete option off.
     */
    private static final int REQUEST_DELETE_ALL = 2;

    /**
     * Logs views and clicks for the links in SearchSettingState; getSettingsState exposes the same
     * module.
     */
    private final ServiceLogger<SearchSettingState> settingsHolder = new ServiceLogger<>(new SearchSettingState());

    /**
     * Fetched from the DomainRegistry singleton when the fragment is constructed.
     */
    private final SearchPreferenceRepository preferences = DomainRegistry.getInstance().getPreferenceRepositories().search();
    
    /**
     * Set only when the host implements ActionBarHost, and cleared in onDetach.
     */
    private ActionBarHost actionBarHost;

    /**
     * Starts as an empty disposable, so onPause can dispose it before any clear has run.
     */
    private Disposable disposable = Disposables.empty();
    
    private CheckBox suggestCheckBox;
    private CheckBox rememberCheckBox;
    private CheckBox deleteCheckBox;
    private CheckBox recommendCheckBox;
    private CheckBox historyCheckBox;

    public SearchSettingState getSettingsState() {
        return settingsHolder.getModule();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both host interfaces are optional; without them, the title and the parent screen are
        // simply not set.
        if (context instanceof ActionBarHost) {
            actionBarHost = (ActionBarHost) context;
        }

        if (context instanceof ScreenProvider) {
            ScreenProvider<?> screenProvider = (ScreenProvider<?>) context;
            settingsHolder.setParentScreen(screenProvider.getScreen());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (actionBarHost != null) {
            // actionBarHost is already known here, because onAttach runs before onCreateView.
            actionBarHost.setTitle(getResources().getString(R.string.setting_search_service_detail));
        }

        View layout = inflater.inflate(R.layout.setting_fragment_search, container, false);

        RelativeLayout suggestItem = (RelativeLayout) layout.findViewById(R.id.setting_search_suggest);
        suggestCheckBox = (CheckBox) layout.findViewById(R.id.setting_search_suggest_check);
        rememberCheckBox = (CheckBox) layout.findViewById(R.id.setting_search_remember_check);
        deleteCheckBox = (CheckBox) layout.findViewById(R.id.setting_search_delete_check);
        recommendCheckBox = (CheckBox) layout.findViewById(R.id.setting_search_recommend_check);
        suggestItem.setOnClickListener(this::onSuggestClick);

        historyCheckBox = (CheckBox) layout.findViewById(R.id.setting_search_history_check);

        RelativeLayout preferenceItem = (RelativeLayout) layout.findViewById(R.id.setting_search_preference);
        layout.findViewById(R.id.setting_search_remember).setOnClickListener(this::onRememberClick);
        layout.findViewById(R.id.setting_search_delete).setOnClickListener(this::onDeleteHistoryClick);
        layout.findViewById(R.id.setting_search_history_delete).setOnClickListener(this::onClearHistoryClick);
        layout.findViewById(R.id.setting_search_recommend).setOnClickListener(this::onRecommendClick);
        layout.findViewById(R.id.setting_search_history).setOnClickListener(this::onHistoryClick);
        preferenceItem.setOnClickListener(this::onPreferencesClick);

        // Each view creation shows the stored values, and the handlers below keep each box and its
        // stored value in step.
        suggestCheckBox.setChecked(preferences.isSuggestEnabled());
        rememberCheckBox.setChecked(preferences.isRememberEnabled());
        deleteCheckBox.setChecked(preferences.isDeleteEnabled());
        recommendCheckBox.setChecked(preferences.isRecommendEnabled());
        historyCheckBox.setChecked(preferences.isHistoryEnabled());

        return layout;
    }

    private void onSuggestClick(View v) {
        toggleSuggest();
    }

    private void onRememberClick(View v) {
        toggleRemember();
    }

    private void onDeleteHistoryClick(View v) {
        confirmHistoryDelete();
    }

    private void onClearHistoryClick(View v) {
        confirmClearHistory();
    }

    private void onRecommendClick(View v) {
        toggleRecommend();
    }

    private void onHistoryClick(View v) {
        toggleHistory();
    }

    private void onPreferencesClick(View v) {
        openSearchPreferences();
    }

    @Override
    public void onDetach() {
        actionBarHost = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        disposable.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs views of both links every time the screen resumes.
        settingsHolder.logView(getSettingsState().getViewLinks().historyDelete());
        settingsHolder.logView(getSettingsState().getViewLinks().searchPreferences());
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle bundle) {
        // Every result other than the positive button is ignored.
        if (resultCode != AlertDialog.BUTTON_POSITIVE) {
            return;
        }

        DomainRegistry api = DomainRegistry.getInstance();
        // A positive result clears history for both request codes. The stored disposable is
        // replaced, and onPause disposes this clear if it is still running.
        disposable = new SearchService(api)
                .clear()
                .subscribeOn(AppSchedulers.background())
                .observeOn(AppSchedulers.mainThread())
                .subscribe();

        // Only REQUEST_DELETE_ALL then flips the delete option. That option was on when its dialog
        // opened, so it is turned off.
        if (requestCode == REQUEST_DELETE_ALL) {
            toggleDeleteHistory();
        }
    }

    /**
     * Cancelling leaves every box and stored value as they were.
     */
    @Override
    public void onDialogCancel(int requestCode, Bundle bundle) {

    }

    /**
     * The event, the box and the stored value all use the flipped state.
     */
    private void toggleRemember() {
        boolean newState = !rememberCheckBox.isChecked();
        ServiceLogger2.send(SettingLogEvents.SettingLogEvent.searchRemember(newState));
        rememberCheckBox.setChecked(newState);
        preferences.setRememberEnabled(newState);
    }

    private void openSearchPreferences() {
        settingsHolder.logClick(getSettingsState().getClickLinks().searchPreferences());

        // getContext returns null when the fragment is not attached, and nothing is opened then.
        Context context = getContext();
        if (context != null) {
            startActivity(BrowserIntents.createIntent(context, "https://search.weltalin.co.jp/search/preferences"));
        }
    }

    private void confirmHistoryDelete() {
        // Turning the delete option off asks for confirmation first, because confirming also
        // clears history; turning it on happens at once. Example: the box is checked, the user
        // taps OK, history is cleared and the box becomes unchecked. If the user taps Cancel
        // instead, the box stays checked.
        if (deleteCheckBox.isChecked()) {
            new AlertDialogBuilder(this)
                    .title(R.string.common_confirm)
                    .iconAttribute(android.R.attr.alertDialogIcon)
                    .message(R.string.setting_search_history_only_this_device)
                    .positiveButton(R.string.common_ok)
                    .negativeButton(R.string.common_cancel)
                    .tag(TAG_HISTORY_DELETE)
                    .requestCode(REQUEST_DELETE_ALL)
                    .show(AlertDialogFragment.class);
        } else {
            toggleDeleteHistory();
        }
    }

    private void toggleHistory() {
        boolean newState = !historyCheckBox.isChecked();
        ServiceLogger2.send(SettingLogEvents.SettingLogEvent.searchHistory(newState));
        historyCheckBox.setChecked(newState);
        preferences.setHistoryEnabled(newState);
    }

    private void confirmClearHistory() {
        // The click is logged before the dialog opens, so it is counted even if the user cancels.
        settingsHolder.logClick(getSettingsState().getClickLinks().historyDelete());
        new AlertDialogBuilder(this)
                .title(R.string.common_confirm)
                .iconAttribute(android.R.attr.alertDialogIcon)
                .message(R.string.setting_search_history_delete_help)
                .positiveButton(R.string.common_ok)
                .negativeButton(R.string.common_cancel)
                .tag(TAG_HISTORY_DELETE)
                .requestCode(REQUEST_HISTORY_CLEAR)
                .show(AlertDialogFragment.class);
    }

    /**
     * The recommend box and the stored value are updated first, and the event is sent with the new
     * state afterwards.
     */
    private void toggleRecommend() {
        boolean newState = !recommendCheckBox.isChecked();
        recommendCheckBox.setChecked(newState);
        preferences.setRecommendEnabled(newState);
        ServiceLogger2.send(SettingLogEvents.SettingLogEvent.searchRecommend(newState));
    }

    private void toggleSuggest() {
        boolean newState = !suggestCheckBox.isChecked();
        suggestCheckBox.setChecked(newState);
        ServiceLogger2.send(SettingLogEvents.SettingLogEvent.searchSuggest(newState));
        preferences.setSuggestEnabled(newState);
    }

    /**
     * Called directly when the option is turned on, or from onDialogResult after confirmation when
     * it is turned off.
     */
    private void toggleDeleteHistory() {
        boolean newState = !deleteCheckBox.isChecked();
        ServiceLogger2.send(SettingLogEvents.SettingLogEvent.searchDelete(newState));
        deleteCheckBox.setChecked(newState);
        preferences.setDeleteEnabled(newState);
    }
}
