/*
 * Shows the browser settings screen: a history-recording checkbox backed by the browser preference
 * repository, rows that open confirmation dialogs for deleting history, bookmarks or all browser
 * data and for uploading bookmarks, and a second checkbox row that is hidden when the view is
 * built. initViews wires each row to a small handler. The handler logs a click event and shows an
 * AlertDialog, and the dialog's positive button runs the action against the WebBrowser of a
 * SettingActivity host, when the host is one. The bookmark upload runs on the io scheduler and
 * reports on the UI scheduler with a Toast. syncBookmarks, its observer and onPause share the
 * syncing flag and the stored Disposable. onAttach has to run before onCreateView so that the
 * title host and the bookmark service exist.
 */
package jp.co.weltalin.android.yjtop.setting.browser;

import jp.co.weltalin.android.commonbrowser.WebBrowser;

import jp.co.weltalin.android.yjtop.domain.repository.preference2.BrowserPreferenceRepository;

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;

import jp.co.weltalin.android.yjtop.setting.ActionBarHost;

import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.bookmark.BookmarkService;
import jp.co.weltalin.android.yjtop.browser.BrowserDataHelper;
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.BrowserSettingScreen;
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.SettingLogEvents;
import jp.co.weltalin.android.yjtop.setting.SettingActivity;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

import io.reactivex.CompletableObserver;

public class BrowserSettingFragment extends Fragment {

    private CheckBox historyCheckBox;
    private RelativeLayout clearLayout;
    private CheckBox openLinkCheckBox;
    private View divider;
    private TextView clearText;

    /**
     * Read from the DomainRegistry singleton when the fragment is constructed, so the registry
     * must already be set up before any instance is created.
     */
    private final BrowserPreferenceRepository settings = DomainRegistry.getInstance().getPreferenceRepositories().browser();

    private final ServiceLogger<BrowserSettingScreen> settingsHolder = new ServiceLogger<>(new BrowserSettingScreen());

    /**
     * True from the moment the upload is subscribed until doFinally clears it, so a second confirm
     * while an upload is pending does nothing.
     */
    private boolean syncing;
    private ActionBarHost listener;
    private BookmarkService bookmarkService;

    /**
     * Starts out already disposed, so onPause can dispose it without a null check even if no
     * upload was ever started.
     */
    private Disposable disposable = Disposables.disposed();

    /**
     * Stores the views that later steps use in fields: the checkboxes for the toggles and the
     * optional views for hideOptionalViews. It must run before either of those. The other views
     * are only needed here to attach click listeners.
     */
    private void initViews(View view) {
        final RelativeLayout historyLayout = view.findViewById(R.id.history_status_layout);
        historyCheckBox = view.findViewById(R.id.history_status_checkbox);

        final LinearLayout bookmarkLayout = view.findViewById(R.id.bookmark_delete_layout);
        final TextView historyDeleteText = view.findViewById(R.id.history_delete_text);

        final TextView bookmarkSyncText = view.findViewById(R.id.browser_settings_sync_text);

        clearLayout = view.findViewById(R.id.history_clear_setting_button_layout);
        openLinkCheckBox = view.findViewById(R.id.history_clear_setting_checkbox);
        divider = view.findViewById(R.id.browser_settings_clear_history_divider);
        clearText = view.findViewById(R.id.browser_settings_clear_history_text);

        historyLayout.setOnClickListener(v -> onHistoryToggleClick(v));
        bookmarkLayout.setOnClickListener(v -> onSecondRowClick(v));
        historyDeleteText.setOnClickListener(v -> onThirdRowClick(v));
        bookmarkSyncText.setOnClickListener(v -> onFourthRowClick(v));
        clearLayout.setOnClickListener(v -> onOpenLinkToggleClick(v));
        clearText.setOnClickListener(v -> onClearTextClick(v));
    }

    private void syncBookmarks() {
        if (syncing) {
            return;
        }
        // The flag is set in onSubscribe, not before the call. doFinally clears it after
        // onComplete, after onError, or when the subscription is disposed, so every outcome
        // re-enables syncing.
        bookmarkService
                .uploadBookmarks()
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.ui())
                .doFinally(() -> this.resetSyncing())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        syncing = true;
                        disposable = d;
                    }

                    @Override
                    public void onComplete() {
                        Toast.makeText(getActivity(), R.string.bookmark_upload_success, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), R.string.bookmark_upload_failed, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Returns null whenever the activity is not a SettingActivity, including when the fragment is
     * detached and getActivity() is null, so every caller checks the result first.
     */
    private WebBrowser getSettingHost() {
        if (getActivity() instanceof SettingActivity) {
            return ((SettingActivity) getActivity()).getBrowser();
        }
        return null;
    }

    /**
     * Called right after initViews in onCreateView, and nothing in this class makes these views
     * visible again, so the open-link toggle and the browser-data delete text stay hidden.
     */
    private void hideOptionalViews() {
        clearLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        clearText.setVisibility(View.GONE);
    }

    private void onClearTextClick(View v) {
        showDataDeleteDialog();
    }

    private void onHistoryToggleClick(View v) {
        toggleHistory();
    }

    private void onSecondRowClick(View v) {
        showBookmarkDeleteDialog();
    }

    private void onThirdRowClick(View v) {
        showHistoryDeleteDialog();
    }

    private void onFourthRowClick(View v) {
        showSyncDialog();
    }

    private void onOpenLinkToggleClick(View v) {
        toggleOpenLink();
    }

    private void resetSyncing() {
        syncing = false;
    }

    /**
     * The history-cleared notification is sent even when there is no browser host to clear.
     */
    private void onHistoryDeleteConfirmed(DialogInterface dialog, int which) {
        if (getSettingHost() != null) {
            getSettingHost().clearHistory();
        }
        BrowserDataHelper.notifyHistoryCleared(getActivity());
    }

    /**
     * Unlike history deletion, the bookmarks-cleared notification is only sent when a host was
     * found and cleared.
     */
    private void onBookmarkDeleteConfirmed(DialogInterface dialog, int which) {
        if (getSettingHost() != null) {
            getSettingHost().clearBookmarks();
            BrowserDataHelper.notifyBookmarksCleared(getActivity());
        }
    }

    /**
     * Clears the browser data first and then the cache, using the fragment's current Context.
     */
    private void onDataDeleteConfirmed(DialogInterface dialog, int which) {
        WebBrowser settingHost = getSettingHost();
        if (settingHost != null) {
            settingHost.clearBrowserData();
            settingHost.clearCache(getContext());
        }
    }

    private void onSyncConfirmed(DialogInterface dialog, int which) {
        syncBookmarks();
    }

    /**
     * The click is logged before the dialog appears, so it is counted whether or not the user
     * confirms.
     */
    private void showHistoryDeleteDialog() {
        settingsHolder.logClick(getSettings().clicks().historyDelete());
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.confirmation)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setMessage(R.string.menu_history_clear_history_label_no)
                .setPositiveButton(
                        R.string.clear_history_clear_button,
                        (dialog, which) -> onHistoryDeleteConfirmed(dialog, which)
                )
                .setNegativeButton(R.string.clear_history_dialog_cansel_button, null)
                .show();
    }

    private void showBookmarkDeleteDialog() {
        settingsHolder.logClick(getSettings().clicks().bookmarkDelete());
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.confirmation)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setMessage(R.string.menu_history_clear_bookmark_label_no)
                .setPositiveButton(
                        R.string.clear_history_clear_button,
                        (dialog, which) -> onBookmarkDeleteConfirmed(dialog, which)
                )
                .setNegativeButton(R.string.clear_history_dialog_cansel_button, null)
                .show();
    }

    private void showDataDeleteDialog() {
        settingsHolder.logClick(getSettings().clicks().browserDataDelete());
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.confirmation)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setMessage(R.string.menu_history_clear_browser_data_body)
                .setPositiveButton(
                        R.string.clear_history_clear_button,
                        (dialog, which) -> onDataDeleteConfirmed(dialog, which)
                )
                .setNegativeButton(R.string.clear_history_dialog_cansel_button, null)
                .show();
    }

    /**
     * Uses no alert icon, and its positive button reuses the clear button's label.
     */
    private void showSyncDialog() {
        settingsHolder.logClick(getSettings().clicks().bookmarkSync());
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.confirmation)
                .setMessage(R.string.settings_sync_bookmark_dialog_message)
                .setPositiveButton(
                        R.string.clear_history_clear_button,
                        (dialog, which) -> onSyncConfirmed(dialog, which)
                )
                .setNegativeButton(R.string.clear_history_dialog_cansel_button, null)
                .show();
    }

    /**
     * Only the checkbox state and the log event change; the new value is not written to the
     * settings repository.
     */
    private void toggleOpenLink() {
        boolean selected = openLinkCheckBox.isChecked();
        openLinkCheckBox.setChecked(!selected);
        ServiceLogger2.send(SettingLogEvents.SettingLogEvent.historyClearSettingToggle(!selected));
    }

    /**
     * Flips the checkbox, logs the new value and stores it. For example, a checked box becomes
     * unchecked, and both historyStatusToggle(false) and setHistoryEnabled(false) follow. Since
     * onCreateView seeds the box from the same preference, box and preference stay in step.
     */
    private void toggleHistory() {
        boolean selected = historyCheckBox.isChecked();
        historyCheckBox.setChecked(!selected);
        ServiceLogger2.send(SettingLogEvents.SettingLogEvent.historyStatusToggle(!selected));
        settings.setHistoryEnabled(!selected);
    }

    public BrowserSettingScreen getSettings() {
        return settingsHolder.getModule();
    }

    /**
     * The title host and the parent screen are only taken when the context implements those
     * interfaces. A new BookmarkService is created on each attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActionBarHost) {
            listener = (ActionBarHost) context;
        }
        if (context instanceof ScreenProvider) {
            settingsHolder.setParentScreen(((ScreenProvider<?>) context).getScreen());
        }
        bookmarkService = new BookmarkService(DomainRegistry.getInstance());
    }

    /**
     * Sets the title before inflating. initViews must run before the checkbox is seeded from the
     * stored history preference and before the optional rows are hidden.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (listener != null) {
            listener.setTitle(getResources().getString(R.string.setting_top_browser_text));
        }

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_setting_browser, container, false);
        initViews(rootView);
        historyCheckBox.setChecked(settings.isHistoryEnabled());
        hideOptionalViews();
        return rootView;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    /**
     * Disposing cancels a pending upload, and doFinally then clears syncing, so an upload
     * interrupted by pausing is dropped and can be started again later.
     */
    @Override
    public void onPause() {
        super.onPause();
        disposable.dispose();
    }

    /**
     * Logs a view event for each of the four dialog-opening rows every time the fragment resumes,
     * including the browser-data row that is hidden.
     */
    @Override
    public void onResume() {
        super.onResume();

        settingsHolder.logView(getSettings().views().bookmarkDelete());
        settingsHolder.logView(getSettings().views().historyDelete());
        settingsHolder.logView(getSettings().views().bookmarkSync());
        settingsHolder.logView(getSettings().views().browserDataDelete());
    }
}
