/*
 * Lets the user opt in or out of disaster, local government and crime pushes. Each is a
 * PushItemView row whose sub-link opens an explanatory web page. A row click disables all rows,
 * flips that row's checkbox in advance and shows a progress dialog. It then runs a chain: fetch
 * the push device token, get the login guid, and post all three checkbox states with the stored
 * disaster settings and region code. On success only the clicked row's value is saved to
 * PushOptinPreference. On failure the checkbox is flipped back and an error dialog is shown.
 * onPause cancels any pending request and onResume reloads the checkboxes from the preference.
 */
package jp.co.weltalin.android.yjtop.setting.notification;

import jp.co.weltalin.android.yjtop.domain.repository.preference2.PushOptinPreference;

import jp.co.weltalin.android.yjtop.application.push.PushService;

import jp.co.weltalin.android.yjtop.setting.ActionBarHost;

import io.reactivex.SingleSource;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser.BrowserIntents;
import jp.co.weltalin.android.yjtop.common.dialog.NoCallbackAlertDialogFragment;
import jp.co.weltalin.android.yjtop.domain.auth.LoginService;
import jp.co.weltalin.android.yjtop.domain.model.PushOptin;
import jp.co.weltalin.android.yjtop.domain.push.NotificationChannelType;
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.SettingLogEvents;
import jp.co.weltalin.android.yjtop.setting.ProgressDialogFragment;

import jp.co.weltalin.android.yjtop.application.location.LocationService;

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;

import jp.co.weltalin.android.yjtop.network.api.request.RequestBuilder;

public class DisasterFragment extends Fragment implements PushItemView.PushItemListener {

    /**
     * データ提供元。
     */
    ServiceProviders dataProvider = new DefaultSettingComponent();

    /**
     * Assigned only when the activity implements ActionBarHost, so it can be null; it is cleared
     * on detach.
     */
    private ActionBarHost host;

    protected PushItemView disasterItem;

    protected PushItemView localGovernmentItem;

    protected PushItemView crimeItem;

    /**
     * Push service used for both the device token and the opt-in post; assigned in onCreateView,
     * so save requests need the view to exist.
     */
    private PushService pushRepository;

    /**
     * Local store of the opt-in flags and disaster settings, read when building a request and
     * written after a successful save.
     */
    private PushOptinPreference pushSettings;

    /**
     * Starts out disposed, so the first dispose call in onItemClick has nothing to cancel.
     */
    private Disposable subscription = Disposables.disposed();

    /**
     * A retained instance survives configuration changes, so the subscription and stores persist
     * while the view is rebuilt.
     */
    public DisasterFragment() {
        setRetainInstance(true);
    }

    private void dismissProgressDialog() {
        ProgressDialogFragment.dismissDialog(getFragmentManager(), "progress_dialog");
    }

    /**
     * The three link handlers do nothing once detached and otherwise open a fixed page through a
     * browser intent.
     */
    private void onOpenDisasterPage(View v) {
        Context c = getContext();
        if (c == null) {
            return;
        }
        Intent intent = BrowserIntents.createIntent(
                getContext(),
                "https://promo.example/about-disaster-push");
        startActivity(intent);
    }

    private void onOpenLocalGovernmentPage(View v) {
        Context c = getContext();
        if (c == null) {
            return;
        }
        Intent intent = BrowserIntents.createIntent(
                getContext(),
                "https://living.example/notice/localgovernment/index.html");
        startActivity(intent);
    }

    private void onOpenCrimePage(View v) {
        Context c = getContext();
        if (c == null) {
            return;
        }
        Intent intent = BrowserIntents.createIntent(
                getContext(),
                "https://living.example/notice/crimeinfo/index.html");
        startActivity(intent);
    }

    /**
     * Posts the state of all three checkboxes, not just the clicked one. The clicked row was
     * toggled beforehand, so its new value is included. For example, with disaster on, local off
     * and crime on, clicking local sends true, true, true. wssid is the push device token and
     * locationId is the login guid.
     */
    private SingleSource<PushOptin> buildSaveRequest(RequestBuilder builder, LocationService dataProvider, String wssid, String locationId) {
        RequestBuilder request = builder
                .setDisaster(disasterItem.isChecked())
                .setLocalGovernment(localGovernmentItem.isChecked())
                .setCrime(crimeItem.isChecked())
                .setDisasterSettings(pushSettings.getDisasterSettings())
                .setAreaCode(dataProvider.getRegionCode())
                .setDisasterTypes(pushSettings.getDisasterTypes())
                .setDisasterRegions(pushSettings.getDisasterRegions())
                .setGuid(locationId);

       return pushRepository.postPushOptin(wssid, request);
    }

    /**
     * Resolves the login guid and then posts, so the post is made only after both the token and
     * the guid are available.
     */
    private SingleSource<PushOptin> fetchSaveRequest(LoginService loginService, RequestBuilder builder, LocationService dataProvider, String wssid) {
        return loginService
                .getGuidSingle()
                .flatMap(s -> buildSaveRequest(builder, dataProvider, wssid, s));
    }

    /**
     * Identifies the row by reference, and any row other than disaster or local government is
     * treated as crime. Only the clicked row's flag is written locally, even though the post
     * carried all three.
     */
    private void onOptinSaved(PushItemView item, PushOptin command) {
        if (item == disasterItem) {
            pushSettings.saveDisasterOptin(disasterItem.isChecked());

            onRequestFinished(true);
            ServiceLogger2.send(SettingLogEvents.SettingLogEvent.disaster(disasterItem.isChecked()));
        } else if (item == localGovernmentItem) {
            pushSettings.saveLocalOptin(localGovernmentItem.isChecked());

            onRequestFinished(true);
            ServiceLogger2.send(SettingLogEvents.SettingLogEvent.localGovernment(localGovernmentItem.isChecked()));
        } else {
            pushSettings.saveCrimeOptin(crimeItem.isChecked());

            onRequestFinished(true);
            ServiceLogger2.send(SettingLogEvents.SettingLogEvent.crime(crimeItem.isChecked()));
        }
    }

    /**
     * onItemClick toggled the row before the request, so toggling it again restores its previous
     * state.
     */
    private void onOptinFailed(PushItemView item, Throwable error) {
        if (item == disasterItem) {
            disasterItem.toggle();
        } else if (item == localGovernmentItem) {
            localGovernmentItem.toggle();
        } else {
            crimeItem.toggle();
        }

        onRequestFinished(false);
    }

    /**
     * The progress dialog is removed and the rows are re-enabled on both outcomes; only a failure
     * adds the error dialog.
     */
    private void onRequestFinished(boolean result) {
        dismissProgressDialog();
        setItemsClickable(true);

        if (result) {
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.title(R.string.setting_save_failed_title)
                .message(R.string.network_troubles_try_again)
                .tag("error_dialog")
                .show(NoCallbackAlertDialogFragment.class);
    }

    private void setItemsClickable(boolean clickable) {
        disasterItem.setClickable(clickable);
        localGovernmentItem.setClickable(clickable);
        crimeItem.setClickable(clickable);
    }

    /**
     * The row itself routes clicks to onItemClick through this fragment. The sub-link title inside
     * each row gets its own listener that opens that row's info page.
     */
    private void initItems(View view) {
        disasterItem = (PushItemView) view.findViewById(R.id.disaster_disaster_toggle);
        localGovernmentItem = (PushItemView) view.findViewById(R.id.disaster_local_gov_toggle);
        crimeItem = (PushItemView) view.findViewById(R.id.disaster_crime_info_toggle);

        disasterItem.showIcon();
        disasterItem.setIcon(R.drawable.ic_disaster);
        disasterItem.setTitle(R.string.setting_manage_disaster);
        disasterItem.showSubTitle();
        disasterItem.setSubTitle(R.string.settings_push_disaster_desc);
        disasterItem.showSubLink();
        disasterItem.setSubLinkTitle(getString(R.string.settings_disaster_about));
        disasterItem.showCheckBox();
        disasterItem.setOnItemClickListener(this);
        disasterItem.setChannelType(NotificationChannelType.DISASTER);
        //noinspection ConstantConditions
        disasterItem.findViewById(R.id.push_sublink_title).setOnClickListener(this::onOpenDisasterPage);

        localGovernmentItem.showIcon();
        localGovernmentItem.setIcon(R.drawable.ic_county);
        localGovernmentItem.setTitle(R.string.setting_manage_local_gov);
        localGovernmentItem.showSubTitle();
        localGovernmentItem.setSubTitle(R.string.settings_push_local_government_desc);
        localGovernmentItem.showSubLink();
        localGovernmentItem.setSubLinkTitle(getString(R.string.settings_local_government_about));
        localGovernmentItem.showCheckBox();
        localGovernmentItem.setOnItemClickListener(this);
        localGovernmentItem.setChannelType(NotificationChannelType.LOCAL_GOVERNMENT);
        //noinspection ConstantConditions
        localGovernmentItem.findViewById(R.id.push_sublink_title).setOnClickListener(this::onOpenLocalGovernmentPage);

        crimeItem.showIcon();
        crimeItem.setIcon(R.drawable.ic_crime);
        crimeItem.setTitle(R.string.setting_manage_crime);
        crimeItem.showSubTitle();
        crimeItem.setSubTitle(R.string.settings_push_crime_info_desc);
        crimeItem.showSubLink();
        crimeItem.setSubLinkTitle(getString(R.string.settings_crime_about));
        crimeItem.showCheckBox();
        crimeItem.setOnItemClickListener(this);
        crimeItem.setChannelType(NotificationChannelType.BOHAN);
        //noinspection ConstantConditions
        crimeItem.findViewById(R.id.push_sublink_title).setOnClickListener(this::onOpenCrimePage);
    }

    /**
     * Only the three known rows start a request; any other item gets an already-disposed
     * Disposable and no request. The network work runs on the io scheduler and the callbacks run
     * on the main thread, where they update views.
     */
    private Disposable createSaveRequest(PushItemView item) {
        if (item == disasterItem || item == localGovernmentItem || item == crimeItem) {
            ServiceProviders dataProvider = this.dataProvider;
            LoginService loginService = dataProvider.provideLoginService();
            LocationService locationService = dataProvider.provideLocationService();
            RequestBuilder builder = dataProvider.providePushOptinField();

            return pushRepository
                    .fetchPushDidToken()
                    .flatMap(s -> fetchSaveRequest(loginService, builder, locationService, s))
                    .subscribeOn(AppSchedulers.io())
                    .observeOn(AppSchedulers.mainThread())
                    .subscribe(
                            command -> onOptinSaved(item, command),
                            error -> onOptinFailed(item, error));
        } else {
            return Disposables.disposed();
        }
    }

    /**
     * Restores the stored values and drops any unsaved visual toggle. For example, if onPause
     * cancelled a request after its row was flipped, the row returns to its saved state here.
     */
    private void refreshCheckedStates() {
        disasterItem.setChecked(pushSettings.disasterOptin());
        localGovernmentItem.setChecked(pushSettings.localOptin());
        crimeItem.setChecked(pushSettings.crimeOptin());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActionBarHost) {
            host = (ActionBarHost) context;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_setting_notification_disaster, container, false);
        pushSettings = dataProvider.providePushPreference();
        pushRepository = dataProvider.providePushService();

        initItems(view);

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetach() {
        host = null;
        super.onDetach();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();

        // Disposing keeps the callbacks from running after pause. The rows left unclickable by a
        // cancelled request are re-enabled in onResume.
        subscription.dispose();
        dismissProgressDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshCheckedStates();
        setItemsClickable(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(PushItemView item) {
        // The order matters. Rows are disabled first to block a second click. The toggle comes
        // before the request so that buildSaveRequest reads the new state. Any earlier
        // subscription is disposed before it is replaced.
        setItemsClickable(false);
        item.toggle();

        //noinspection ConstantConditions
        ProgressDialogFragment.showDialog(getFragmentManager(), "progress_dialog", getString(R.string.setting_px_save));

        subscription.dispose();
        subscription = createSaveRequest(item);
    }
}
