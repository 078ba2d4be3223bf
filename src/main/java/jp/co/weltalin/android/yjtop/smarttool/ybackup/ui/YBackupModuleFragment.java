/*
 * Drives a backup module card: a header menu, a title, a storage usage bar, an information view
 * and a last-backup view. On resume it either shows a one-time campaign dialog or, when logged in,
 * requests full account info. refreshViews then redraws every view from the login state, whether
 * the backup app package is installed, and the flags stored in YBackupPreferences. A button tap
 * walks a chain: login (request code 200), full info, an activation dialog, a service request,
 * full info again, and a quota request that marks the service added. Only one network request is
 * tracked at a time, and starting a new one cancels the previous. awaitingResult records that a
 * user-started flow is in progress and decides whether error dialogs and follow-up steps run.
 */
package jp.co.weltalin.android.yjtop.smarttool.ybackup.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.weltalin.android.stream.common.model.YBackupFullInfo;
import jp.co.weltalin.android.stream.common.model.YBackupQuota;
import jp.co.weltalin.android.stream.common.model.YBackupService;
import jp.co.weltalin.android.stream.common.request.StreamApiRequest;
import jp.co.weltalin.android.stream.common.request.YBackupFullInfoRequest;
import jp.co.weltalin.android.stream.common.request.YBackupFullInfoRequestBuilder;
import jp.co.weltalin.android.stream.common.request.YBackupQuotaRequest;
import jp.co.weltalin.android.stream.common.request.YBackupQuotaRequestBuilder;
import jp.co.weltalin.android.stream.common.request.YBackupServiceRequest;
import jp.co.weltalin.android.stream.common.request.YBackupServiceRequestBuilder;
import jp.co.weltalin.android.stream.common.ui.StreamVolley;
import jp.co.weltalin.android.stream.common.volley.Request;
import jp.co.weltalin.android.stream.common.volley.RequestQueue;
import jp.co.weltalin.android.stream.common.volley.ResponseErrorListener;
import jp.co.weltalin.android.stream.common.volley.ResponseListener;
import jp.co.weltalin.android.stream.common.volley.VolleyError;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder;
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment;
import jp.co.weltalin.android.yjtop.common.launcher.BrowserLauncher;
import jp.co.weltalin.android.yjtop.common.network.NetworkUtils;
import jp.co.weltalin.android.yjtop.header.HeaderMenu;
import jp.co.weltalin.android.yjtop.header.HeaderMenuHost;
import jp.co.weltalin.android.yjtop.smarttool.SmartToolHost;
import jp.co.weltalin.android.yjtop.smarttool.ybackup.YBackupHeaderMenus;
import jp.co.weltalin.android.yjtop.smarttool.ybackup.beacon.YBackupBeacon;
import jp.co.weltalin.android.yjtop.smarttool.ybackup.data.YBackupPreferences;
import jp.co.weltalin.android.yjtop.yconnect.YConnectAuthenticator;
import jp.co.weltalin.android.yjtop.yconnect.YConnectLoginChecker;
import jp.co.weltalin.android.yssens.YSSensBeaconer;

public class YBackupModuleFragment extends Fragment implements YBackupActivationDialogListener, YBackupCampaignDialogListener {
    /**
     * Set in onActivityCreated from the activity's view tree, so it can be null; scrollToBottom
     * checks for that.
     */
    ScrollView scrollView;
    YSSensBeaconer beaconer;

    /**
     * The application context is used for preferences, login checks and network checks, so none of
     * them hold the activity.
     */
    private Context appContext;

    /**
     * Assigned in onResume before refreshViews runs. showHeaderMenu and the button click both
     * dereference it, so they need onResume to have happened first.
     */
    HeaderMenuHost actionHost;
    /**
     * Holds the menu chosen by the latest updateTitle, and each button click reports it.
     */
    HeaderMenu headerMenu;
    private TextView titleView;
    YBackupStorageProgressView storageProgressView;
    private YBackupInformationView informationView;
    YBackupPreviousView previousView;
    private YConnectAuthenticator authClient;
    private YBackupPreferences backupStore;
    /**
     * The only request tracked. startRequest cancels it before replacing it, and onDestroyView
     * cancels it.
     */
    private Request currentRequest;
    /**
     * The last valid full-info response, or null until one arrives. onBackupButtonClick branches
     * on whether it is missing or inactive.
     */
    private YBackupFullInfo backupInfo;
    private PreviousBackupCallback beaconCallback;
    /**
     * Set when login returns logged in. handleQuota reads it to choose between the two activation
     * beacons and clears it after a success.
     */
    private boolean pendingActivation = false;
    /**
     * True while a flow the user started is waiting on a response. When it is false, errors redraw
     * quietly without dialogs and handleBackupInfo does not continue the flow. It is cleared on an
     * offline quota fetch, a fetch error with a code, a canceled activation, or a completed step.
     */
    private boolean awaitingResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
        backupStore = new YBackupPreferences(appContext);
        beaconer = new YSSensBeaconer(appContext, "", "YOUR_SPACE_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_module_ybackup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        previousView = (YBackupPreviousView) view.findViewById(R.id.ybackup_module_previous);
        storageProgressView = (YBackupStorageProgressView) view.findViewById(R.id.ybackup_module_storage_progress);
        informationView = (YBackupInformationView) view.findViewById(R.id.ybackup_module_information);
        titleView = (TextView) view.findViewById(R.id.ybackup_module_title);
        // The header click is reported before the action runs, using whichever menu updateTitle
        // last selected.
        view.findViewById(R.id.ybackup_module_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHost.sendClick(headerMenu);
                onBackupButtonClick();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lookup uses the activity's hierarchy, not this fragment's view, so it only finds
        // something when the host layout contains home_scroll_view.
        scrollView = (ScrollView) getActivity().findViewById(R.id.home_scroll_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host activity to implement SmartToolHost, or it throws
        // ClassCastException.
        actionHost = ((SmartToolHost) getActivity()).getHeaderMenuHost();
        // The campaign flag is stored right after showing the dialog, so later resumes skip it.
        // While the dialog is up the quota fetch is skipped, and onCampaignClosed or
        // onCampaignAccepted continue instead. Setting the target fragment lets the dialog reach
        // those callbacks.
        if (!backupStore.isCampaignShown()) {
            YBackupCampaignDialog adDialog = new YBackupCampaignDialog();
            adDialog.setTargetFragment(this, 100);
            adDialog.show(getFragmentManager(), "campaign");
            backupStore.setCampaignShown();
        } else if (YConnectLoginChecker.isLoggedIn(appContext)) {
            fetchQuota();
        }
        // Always runs with state 0, which hides the information title on every resume.
        refreshViews(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        actionHost = ((SmartToolHost) getActivity()).getHeaderMenuHost();
    }

    @Override
    public void onDestroyView() {
        // Cancels any pending request so its listeners, which touch these views, are not left
        // waiting after the views are released.
        cancelCurrentRequest();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 is the one passed to startLogin by the button flow and by
        // onChangeAccount.
        switch (requestCode) {
            case 200:
                if (YConnectLoginChecker.isLoggedIn(appContext)) {
                    startBackupActivation();
                } else {
                    // Login did not complete, so the loading bar shown when login started is reset
                    // to the default.
                    showStorageProgressDone();
                }
                break;
        }
    }

    /**
     * Reports the login, then marks the flow so a later successful quota response sends the
     * activated-after-login beacon. User info is refreshed only while the fragment is still
     * attached.
     */
    private void startBackupActivation() {
        YBackupBeacon.sendLoginCompleted(beaconer);
        pendingActivation = true;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            YConnectLoginChecker.refreshUserInfo(activity, StreamVolley.getRequestQueue());
        }
    }

    private void showStorageProgressDone() {
        storageProgressView.showDefault();
    }

    /**
     * state is passed through to setTitleState: 0 means no title, 1 success, 2 already added.
     * updateTitle runs first and sets headerMenu, which later button clicks report.
     */
    private void refreshViews(int state) {
        boolean loggedIn = YConnectLoginChecker.isLoggedIn(appContext);
        boolean backupInstalled = BrowserLauncher.isInstalled(appContext, "jp.co.weltalin.android.ybackup");
        updateTitle();
        updatePreviousView();
        updateBackupState(loggedIn, backupInstalled);
        informationView.setActionState(loggedIn, backupStore.isServiceAdded());
        informationView.setMessageState(loggedIn, backupInstalled);
        informationView.setTitleState(state);
    }

    /**
     * When logged out, the view shows an error and a beacon is sent. When logged in without the
     * app installed, it shows empty. Only when both hold does it load the previous backup
     * asynchronously through the cached callback.
     */
    private void updateBackupState(boolean loggedIn, boolean backupInstalled) {
        if (!loggedIn) {
            previousView.showErrorState();
            YBackupBeacon.sendNotLoggedIn(beaconer);
        } else if (!backupInstalled) {

            previousView.showEmptyState();
            YBackupBeacon.sendNotInstalled(beaconer);
        } else {
            new PreviousBackupLoadTask(appContext, getBeaconCallback()).execute();
        }
    }

    /**
     * Created once and reused, so repeated refreshViews calls share one callback instance.
     */
    private PreviousBackupCallback getBeaconCallback() {
        if (beaconCallback != null) {
            return beaconCallback;
        }
        beaconCallback = new PreviousBackupCallback() {
            @Override
            public void onEmpty() {
                previousView.showEmptyState();
            }

            @Override
            public void onUnavailable(long timestamp) {
                previousView.showErrorState();
                YBackupBeacon.sendPreviousBackupUnavailable(beaconer);
            }

            @Override
            public void onLoaded(long timestamp) {
                // Elapsed milliseconds are divided by 86400000 (milliseconds per day), and integer
                // division truncates. For example, 36 hours ago gives 129600000 / 86400000 = 1
                // day.
                long days = (System.currentTimeMillis() - timestamp) / 86400000L;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timestamp);
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so adding 1 makes January 1. The fields use the
                // default time zone.
                int month = calendar.get(Calendar.MONTH) + 1;
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                previousView.showPeriod(days, year, month, dayOfMonth);
                YBackupBeacon.sendPreviousBackupDays(beaconer, days);
            }
        };
        return beaconCallback;
    }

    /**
     * Not added gives the normal header and the "add" title. Added and installed gives the active
     * header. Added but not installed gives the inactive header.
     */
    private void updateTitle() {
        if (!backupStore.isServiceAdded()) {
            selectHeaderNormal();
            titleView.setText(R.string.module_ybackup_title_add);
        } else {
            if (BrowserLauncher.isInstalled(appContext, "jp.co.weltalin.android.ybackup")) {
                selectHeaderActive();
                titleView.setText(R.string.module_ybackup_title_installed);
            } else {
                selectHeaderInactive();
                titleView.setText(R.string.module_ybackup_title_not_install);
            }
        }
    }

    private void updatePreviousView() {
        boolean loggedIn = YConnectLoginChecker.isLoggedIn(appContext);
        previousView.setIconActive(loggedIn);
    }

    /**
     * Usage is drawn only when logged in and the used size is above zero. For example, (0, 5000)
     * draws the default bar even though a total is known.
     */
    private void updateStorageProgress(long current, long total) {
        if (YConnectLoginChecker.isLoggedIn(appContext) && current > 0) {
            storageProgressView.showUsage(current, total);
        } else {
            storageProgressView.showDefault();
        }
    }

    /**
     * Redraws the bar from the sizes last saved in preferences. Failure and offline paths use it
     * to replace the loading state.
     */
    private void refreshQuota() {
        updateStorageProgress(backupStore.getUsedSize(), backupStore.getTotalSize());
    }

    /**
     * When the service is not added: a logged-out user goes to login (result 200); with no full
     * info yet, it is fetched and handleBackupInfo continues; inactive info opens the activation
     * dialog; activated info goes straight to the quota request. When the service is added, the
     * store page opens if the app is missing; otherwise the app is launched.
     */
    final void onBackupButtonClick() {
        FragmentActivity activity = getActivity();
        if (!backupStore.isServiceAdded()) {
            if (!YConnectLoginChecker.isLoggedIn(appContext)) {
                awaitingResult = true;
                storageProgressView.showLoading();
                YConnectLoginChecker.startLogin(this, 200);
            } else if (isBackupInfoMissing()) {
                awaitingResult = true;
                storageProgressView.showLoading();
                fetchQuota();
            } else if (isBackupInfoInactive()) {
                awaitingResult = true;
                showActivationDialog();
            } else {
                storageProgressView.showLoading();
                showBackupActivation();
            }
        } else {
            if (!BrowserLauncher.isInstalled(appContext, "jp.co.weltalin.android.ybackup")) {
                openStorePage(activity);
            } else {
                launchBackupApp(activity);
            }
        }
    }

    private boolean isBackupInfoMissing() {
        return backupInfo == null;
    }

    /**
     * This is false when backupInfo is null, so the missing and inactive checks never overlap and
     * are tested in that order.
     */
    private boolean isBackupInfoInactive() {
        return backupInfo != null && !backupInfo.serviceActivated;
    }

    private void openStorePage(FragmentActivity activity) {
        // Falls back to opening the market URL in a browser when openMarketApp returns false.
        if (!BrowserLauncher.openMarketApp(activity, "jp.co.weltalin.android.ybackup")) {
            String url = BrowserLauncher.getMarketUrl("jp.co.weltalin.android.ybackup");
            BrowserLauncher.openBrowser(activity, url);
        }
    }

    private void launchBackupApp(FragmentActivity activity) {
        BrowserLauncher.launchApp(activity, "jp.co.weltalin.android.ybackup", null);
    }

    private void scrollToBottom() {
        if (scrollView != null) {
            // Posting defers the scroll until the queued layout work has run, so fullScroll uses
            // the final content height.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    @Override
    public void onCampaignAccepted() {
        scrollToBottom();
        // Runs the same flow as a button tap, but without sending the header click.
        onBackupButtonClick();
    }

    @Override
    public void onCampaignClosed() {
        // Performs the logged-in fetch that onResume skipped while the campaign dialog was being
        // shown.
        if (YConnectLoginChecker.isLoggedIn(appContext)) {
            fetchQuota();
        }
    }

    /**********************************
     * ダイアログ関係
     **********************************/
    @Override
    public void onActivate() {
        // The service response handler calls fetchQuota again, and because awaitingResult is still
        // set, the resulting full info continues the flow.
        fetchService();
    }

    @Override
    public void onChangeAccount() {
        // Dropping authClient makes the next getAuthClient build a new one. Clearing the guid
        // makes fetchQuota go through GuidFetchTask. The login result comes back through request
        // code 200.
        authClient = null;
        backupStore.clearGuid();
        YConnectLoginChecker.startLogin(this, 200);
    }

    @Override
    public void onActivationCanceled() {
        // Clearing the flag stops later full-info responses from reopening the dialog or starting
        // the quota request.
        awaitingResult = false;
    }

    private void showActivationDialog() {
        // Dialogs need an attached fragment manager. The tag lookup stops repeated calls, for
        // example from each full-info response, from stacking duplicate dialogs.
        if (!isAdded()) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        Fragment dialog = fm.findFragmentByTag("activate");
        if (dialog == null) {
            YBackupActivationDialog activationDialog = new YBackupActivationDialog();
            activationDialog.show(fm, "activate");
        }
    }

    private void showNetworkErrorDialog() {
        if (!isAdded()) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        Fragment dialog = fm.findFragmentByTag("network_error");
        if (dialog == null) {
            new AlertDialogBuilder(this).setTitle(R.string.dialog_server_error_title)
                    .setMessage(R.string.common_network_error_message)
                    .setPositiveButton(R.string.dialog_server_error_right_button_label)
                    .setTag("network_error")
                    .show(AlertDialogFragment.class);
        }
    }

    private void showServerErrorDialog() {
        if (!isAdded()) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        Fragment dialog = fm.findFragmentByTag("server_error");
        if (dialog == null) {
            new AlertDialogBuilder(this).setTitle(R.string.dialog_server_error_title)
                    .setMessage(R.string.dialog_server_error_message_common)
                    .setPositiveButton(R.string.dialog_server_error_right_button_label)
                    .setTag("server_error")
                    .show(AlertDialogFragment.class);
        }
    }

    /**********************************
     * Volley系request処理
     **********************************/
    private RequestQueue getStreamRequestQueue() {
        return StreamVolley.getRequestQueue();
    }

    /**
     * The loading bar is shown on every start. The handler that finally runs replaces it with
     * usage or the default bar.
     */
    private void startRequest(StreamApiRequest request) {
        cancelCurrentRequest();
        currentRequest = request;
        getStreamRequestQueue().add(currentRequest);
        storageProgressView.showLoading();
    }

    private void cancelCurrentRequest() {
        if (currentRequest != null) {
            currentRequest.cancel();
        }
    }

    /**
     * The client is reused across requests until onChangeAccount clears it. The argument is
     * applied as a timeout: 5000 for info and quota, 10000 for service.
     */
    private YConnectAuthenticator getAuthClient(int retry) {
        if (authClient == null) {
            authClient = new YConnectAuthenticator(this);
        }
        authClient.setTimeoutMs(retry);
        return authClient;
    }

    private ResponseErrorListener fetchErrorListener;

    private ResponseErrorListener getFetchErrorListener() {
        if (fetchErrorListener != null) {
            return fetchErrorListener;
        }
        fetchErrorListener = new ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The error's message is used as the error code, for example "GUID_INVALID" or
                // "QUOTA_ALREADY_ADDED".
                handleFetchError(volleyError.getMessage());
            }
        };
        return fetchErrorListener;
    }

    private ResponseErrorListener quotaErrorListener;

    private ResponseErrorListener getQuotaErrorListener() {
        if (quotaErrorListener != null) {
            return quotaErrorListener;
        }
        quotaErrorListener = new ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handleQuotaError(volleyError.getMessage());
            }
        };
        return quotaErrorListener;
    }

    private ResponseErrorListener serviceErrorListener;

    private ResponseErrorListener getServiceErrorListener() {
        if (serviceErrorListener != null) {
            return serviceErrorListener;
        }
        serviceErrorListener = new ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handleServiceError();
            }
        };
        return serviceErrorListener;
    }

    /**********************************
     * BackupInfo情報の取得
     **********************************/
    private void fetchBackupInfo() {
        // Offline, this always shows the network dialog, unlike fetchQuota, which shows it only
        // for a user-started flow.
        if (!NetworkUtils.isConnected(appContext)) {
            showNetworkErrorDialog();
            refreshQuota();
        } else {
            new GuidFetchTask(this, getActivity()).execute();
        }
    }

    /**
     * Despite its name, this requests full info, not quota. Offline, it shows the dialog only if
     * the user is waiting and redraws cached sizes. With no stored guid it goes to
     * fetchBackupInfo; otherwise it builds the full-info request for that guid.
     */
    private void fetchQuota() {
        if (!NetworkUtils.isConnected(appContext)) {
            if (awaitingResult) {
                awaitingResult = false;
                showNetworkErrorDialog();
            }
            refreshQuota();
        } else {
            String guid = backupStore.getGuid();
            if (TextUtils.isEmpty(guid)) {
                // guid切れ、再取得
                fetchBackupInfo();
            } else {
                startRequest(buildBackupInfoRequest(guid));
            }
        }
    }

    private YBackupFullInfoRequest buildBackupInfoRequest(String guid) {
        String url = String.format("https://box.api.example/v1/user/fullinfo/%s", guid);
        return new YBackupFullInfoRequestBuilder(url, getAuthClient(5000))
                .setFormat("json")
                .setListener(getBackupInfoListener())
                .setErrorListener(getFetchErrorListener())
                .build();
    }

    /**
     * Null or invalid responses are ignored. Otherwise the response is cached, its sizes are
     * stored and drawn, and the added flag is set from quotaAdded only when the service is
     * activated. For a waiting user: if the service is already added, the flow ends; if activated
     * but not added, the quota request is sent; if not activated, the activation dialog opens and
     * awaitingResult stays true.
     */
    private void handleBackupInfo(YBackupFullInfo info) {
        if (info == null || !info.isValid()) {
            return;
        }
        backupInfo = info;
        backupStore.setUsedSize(info.usedSize);
        backupStore.setTotalSize(info.totalSize);
        updateStorageProgress(info.usedSize, info.totalSize);
        if (info.serviceActivated) {
            backupStore.setServiceAdded(info.quotaAdded);
        } else {
            backupStore.setServiceAdded(false);
            // Only the inactive case redraws the views. In the activated case the title and header
            // stay as they are until the next refreshViews.
            refreshViews(0);
        }
        if (awaitingResult) {
            if (backupStore.isServiceAdded()) {
                awaitingResult = false;
            } else if (info.serviceActivated) {
                awaitingResult = false;
                showBackupActivation();
            } else {
                showActivationDialog();
            }
        }
    }

    /**
     * The bar is reset first, so the loading state clears even when the code is empty. An empty
     * code returns early and leaves awaitingResult unchanged.
     */
    private void handleFetchError(String code) {
        refreshQuota();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if ("GUID_INVALID".equals(code)) {
            // Clearing the guid makes the next fetchQuota go through fetchBackupInfo, which
            // fetches one again.
            backupStore.clearGuid();
        }
        if (awaitingResult) {
            awaitingResult = false;
            showServerErrorDialog();
        }
    }

    private ResponseListener<YBackupFullInfo> backupInfoListener;

    private ResponseListener<YBackupFullInfo> getBackupInfoListener() {
        if (backupInfoListener != null) {
            return backupInfoListener;
        }
        backupInfoListener = new ResponseListener<YBackupFullInfo>() {
            @Override
            public void onResponse(YBackupFullInfo info) {
                handleBackupInfo(info);
            }
        };
        return backupInfoListener;
    }

    /**********************************
     * 追加直後利用ディスク容量の取得
     **********************************/
    private void showBackupActivation() {
        // Offline, the network dialog is shown whether or not the user is waiting, and the cached
        // sizes are redrawn.
        if (!NetworkUtils.isConnected(appContext)) {
            showNetworkErrorDialog();
            refreshQuota();
        } else {
            startRequest(buildQuotaRequest());
        }
    }

    private YBackupQuotaRequest buildQuotaRequest() {
        return new YBackupQuotaRequestBuilder("https://box.api.example/v1/user/service/quota", getAuthClient(5000))
                .setFormat("json")
                .setListener(getQuotaListener())
                .setErrorListener(getQuotaErrorListener())
                .build();
    }

    /**
     * On success the service is marked added, the used size is stored and drawn, and
     * refreshViews(1) shows the success title; pendingActivation picks the beacon. A response
     * without success only redraws cached sizes.
     */
    private void handleQuota(YBackupQuota quota) {
        if (quota == null || !quota.isValid()) {
            return;
        }
        if (quota.success) {
            backupStore.setServiceAdded(true);
            backupStore.setUsedSize(quota.usedSize);
            // The response's used size is paired with the total last stored by a full-info or
            // service response.
            updateStorageProgress(quota.usedSize, backupStore.getTotalSize());
            refreshViews(1);
            if (pendingActivation) {
                YBackupBeacon.sendActivatedAfterLogin(beaconer);
                pendingActivation = false;
            } else {
                YBackupBeacon.sendActivated(beaconer);
            }
        } else {
            refreshQuota();
        }
    }

    /**
     * QUOTA_ALREADY_ADDED counts as added and shows title state 2. Any other non-empty code resets
     * the title and shows the server error dialog.
     */
    private void handleQuotaError(String code) {
        refreshQuota();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if ("QUOTA_ALREADY_ADDED".equals(code)) {
            backupStore.setServiceAdded(true);
            refreshViews(2);
            YBackupBeacon.sendAlreadyActivated(beaconer);
        } else {
            refreshViews(0);
            showServerErrorDialog();
        }
    }

    private ResponseListener<YBackupQuota> quotaListener;

    private ResponseListener<YBackupQuota> getQuotaListener() {
        if (quotaListener != null) {
            return quotaListener;
        }
        quotaListener = new ResponseListener<YBackupQuota>() {
            @Override
            public void onResponse(YBackupQuota quota) {
                handleQuota(quota);
            }
        };
        return quotaListener;
    }

    /**********************************
     * サービス情報の取得
     **********************************/
    private void fetchService() {
        if (!NetworkUtils.isConnected(appContext)) {
            showNetworkErrorDialog();
            refreshQuota();
        } else {
            startRequest(buildServiceRequest());
        }
    }

    private YBackupServiceRequest buildServiceRequest() {
        return new YBackupServiceRequestBuilder("https://box.api.example/v1/user/service", getAuthClient(10000))
                .setFormat("json")
                .setListener(getServiceListener())
                .setErrorListener(getServiceErrorListener())
                .build();
    }

    /**
     * Stores and draws the returned sizes, then requests full info again through fetchQuota so
     * handleBackupInfo can decide the next step.
     */
    private void handleService(YBackupService service) {
        if (service == null || !service.isValid()) {
            return;
        }
        backupStore.setUsedSize(service.usedSize);
        backupStore.setTotalSize(service.totalSize);
        updateStorageProgress(service.usedSize, service.totalSize);
        fetchQuota();
    }

    /**
     * Every service error gets the server dialog; the error code is not inspected.
     */
    final void handleServiceError() {
        refreshQuota();
        showServerErrorDialog();
    }

    private ResponseListener<YBackupService> serviceListener;

    private ResponseListener<YBackupService> getServiceListener() {
        if (serviceListener != null) {
            return serviceListener;
        }
        serviceListener = new ResponseListener<YBackupService>() {
            @Override
            public void onResponse(YBackupService service) {
                handleService(service);
            }
        };
        return serviceListener;
    }

    /**********************************
     * ヘッダー
     **********************************/
    private void selectHeaderNormal() {
        headerMenu = YBackupHeaderMenus.createNormal();
        showHeaderMenu(headerMenu);
    }

    private void selectHeaderInactive() {
        headerMenu = YBackupHeaderMenus.createInactive();
        showHeaderMenu(headerMenu);
    }

    private void selectHeaderActive() {
        headerMenu = YBackupHeaderMenus.createActive();
        showHeaderMenu(headerMenu);
    }

    /**
     * Skips showing a menu whose id is already displayed. Relies on actionHost having been set in
     * onResume.
     */
    private void showHeaderMenu(HeaderMenu menu) {
        if (!actionHost.isShowing(menu.id)) {
            actionHost.show(menu);
        }
    }
}
