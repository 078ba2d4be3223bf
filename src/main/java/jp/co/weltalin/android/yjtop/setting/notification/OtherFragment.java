/*
 * Opt-in settings for sports, baseball, score and recommendation pushes. A row click sets the
 * requesting flag, disables all rows, flips the clicked checkbox in advance and shows a progress
 * dialog. It then fetches the push device token and the login guid and posts the opt-in to the
 * server. On success only the clicked row's flag is saved to PushOptinPreference and a log is
 * sent; on failure the checkbox is flipped back and an error dialog is shown. onPause cancels the
 * request and resets the click guard, and onResume reloads all four checkboxes from the
 * preference.
 */
package jp.co.weltalin.android.yjtop.setting.notification;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.location.LocationService;
import jp.co.weltalin.android.yjtop.application.push.PushService;
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder;
import jp.co.weltalin.android.yjtop.common.dialog.NoCallbackAlertDialogFragment;
import jp.co.weltalin.android.yjtop.domain.auth.LoginService;
import jp.co.weltalin.android.yjtop.domain.model.PushOptin;
import jp.co.weltalin.android.yjtop.domain.push.NotificationChannelType;
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PushOptinPreference;
import jp.co.weltalin.android.yjtop.network.api.request.RequestBuilder;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.SettingLogEvents;
import jp.co.weltalin.android.yjtop.setting.ProgressDialogFragment;

public class OtherFragment extends Fragment implements PushItemView.PushItemListener {

    /**
     * Used for the push service, login, location and request builder each time a request is
     * created.
     */
    ServiceProviders dataProvider = new DefaultSettingComponent();

    private PushItemView sportsItem;

    private PushItemView baseballItem;

    private PushItemView scoreItem;

    private PushItemView recommendItem;

    /**
     * Fetched in onAttach, so it is ready before onResume reads it.
     */
    private PushOptinPreference pushSettings;

    /**
     * Starts out disposed, so the first dispose in onItemClick has nothing to cancel.
     */
    private Disposable subscription = Disposables.disposed();

    // set while a save request is running; further clicks are ignored until it ends
    private boolean requesting;

    /**
     * A retained instance keeps its fields across configuration changes, while the views are
     * recreated in onCreateView.
     */
    public OtherFragment() {
        setRetainInstance(true);
    }

    private void dismissProgressDialog() {
        ProgressDialogFragment.dismissDialog(getFragmentManager(), "progress_dialog");
    }

    /**
     * Maps a row id to its log key; an id that matches no row gives an empty string.
     */
    private String getPushKey(int id) {
        if (id == sportsItem.getId()) {
            return "psh_sprt";
        } else if (id == baseballItem.getId()) {
            return "psh_ba";
        } else if (id == scoreItem.getId()) {
            return "psh_sc";
        } else if (id == recommendItem.getId()) {
            return "psh_rc";
        } else {
            return "";
        }
    }

    /**
     * The recommend row posts only its own flag. Any other row posts all three sports flags
     * together; for example, with sports on and score off, clicking baseball on sends true, true,
     * false. The builder comes from this.dataProvider because the parameter of the same name is
     * the LocationService.
     */
    private SingleSource<PushOptin> buildSaveRequest(PushItemView item, LocationService dataProvider, PushService pushRepository, String wssid, String locationId) {
        RequestBuilder request = this.dataProvider
                .providePushOptinField();

        if (item.getId() == R.id.push_item_recommend) {
            request.setRecommend(recommendItem.isChecked());
        } else {
            request.setSports(sportsItem.isChecked(), baseballItem.isChecked(), scoreItem.isChecked());
        }

        request.setAreaCode(dataProvider.getRegionCode())
                .setGuid(locationId);

       return pushRepository.postPushOptin(wssid, request);
    }

    /**
     * Resolves the login guid before building, so the post waits for both the device token and the
     * guid.
     */
    private SingleSource<PushOptin> fetchSaveRequest(LoginService loginService, PushItemView item, LocationService dataProvider, PushService pushRepository, String wssid) {
        return loginService
                .getGuidSingle()
                .flatMap(s -> buildSaveRequest(item, dataProvider, pushRepository, wssid, s));
    }

    /**
     * Clears the guard first, stores only the clicked row's flag, and logs that row's key with its
     * current state.
     */
    private void onOptinSaved(PushItemView item, PushOptin command) {
        requesting = false;
        updateSetting(item.getId());

        onRequestFinished(true);
        ServiceLogger2.send(SettingLogEvents.SettingLogEvent.other(getPushKey(item.getId()), item.isChecked()));
    }

    /**
     * The row was toggled before the request, so toggling again restores the old state; this
     * happens after the error dialog is requested.
     */
    private void onOptinFailed(PushItemView item, Throwable error) {
        requesting = false;
        onRequestFinished(false);
        item.toggle();
    }

    /**
     * Both outcomes remove the progress dialog and re-enable the rows; only a failure shows the
     * error dialog.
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
        sportsItem.setClickable(clickable);
        baseballItem.setClickable(clickable);
        scoreItem.setClickable(clickable);
        recommendItem.setClickable(clickable);
    }

    /**
     * An id that matches no row stores nothing.
     */
    private void updateSetting(int id) {
        if (id == sportsItem.getId()) {
            pushSettings.saveSportsSetting(sportsItem.isChecked());
        } else if (id == baseballItem.getId()) {
            pushSettings.saveBaseballOptin(baseballItem.isChecked());
        } else if (id == scoreItem.getId()) {
            pushSettings.saveSoccerOptin(scoreItem.isChecked());
        } else if (id == recommendItem.getId()) {
            pushSettings.saveRecommendOptin(recommendItem.isChecked());
        }
    }

    private void setupBaseballItem() {
        baseballItem.showIcon();
        baseballItem.setIcon(R.drawable.ic_baseball);
        baseballItem.setTitle(R.string.setting_pb);
        baseballItem.showCheckBox();
        baseballItem.setOnItemClickListener(this);
        baseballItem.setChannelType(NotificationChannelType.SPORTS);
    }

    private void setupRecommendItem() {
        recommendItem.showIcon();
        recommendItem.setIcon(R.drawable.bell_001);
        recommendItem.setTitle(R.string.setting_other_notification_title);
        recommendItem.showSubTitle();
        recommendItem.setSubTitle(R.string.settings_push_receive_desc);
        recommendItem.showCheckBox();
        recommendItem.setOnItemClickListener(this);
        recommendItem.setChannelType(NotificationChannelType.RECOMMEND);
    }

    private void setupScoreItem() {
        scoreItem.showIcon();
        scoreItem.setIcon(R.drawable.ic_couch);
        scoreItem.setTitle(R.string.setting_other_score_title);
        scoreItem.showCheckBox();
        scoreItem.setOnItemClickListener(this);
        scoreItem.setChannelType(NotificationChannelType.SPORTS);
    }

    private void setupSportsItem() {
        sportsItem.showIcon();
        sportsItem.setIcon(R.drawable.ic_sports);
        sportsItem.setTitle(R.string.setting_other_sports_title);
        sportsItem.showCheckBox();
        sportsItem.setOnItemClickListener(this);
        sportsItem.setChannelType(NotificationChannelType.SPORTS);
    }

    /**
     * Every clicked item starts a request. The network work runs on the io scheduler and the
     * callbacks run on the main thread, where they touch views.
     */
    private Disposable createSaveRequest(PushItemView item) {
        PushService pushRepository = dataProvider.providePushService();
        LoginService loginService = dataProvider.provideLoginService();
        LocationService dataProvider = this.dataProvider.provideLocationService();

        return pushRepository
                .fetchPushDidToken()
                .flatMap(s -> fetchSaveRequest(loginService, item, dataProvider, pushRepository, s))
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .subscribe(
                        command -> onOptinSaved(item, command),
                        error -> onOptinFailed(item, error));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(PushItemView item) {
        // The flag drops clicks while a request is pending, including any that get past the
        // disabled rows.
        if (requesting) {
            return;
        }

        requesting = true;
        setItemsClickable(false);
        // The toggle comes before the request so that buildSaveRequest reads the new state.
        item.toggle();

        //noinspection ConstantConditions
        ProgressDialogFragment.showDialog(getFragmentManager(), "progress_dialog", getString(R.string.setting_px_save));

        subscription.dispose();
        subscription = createSaveRequest(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetching the preference here lets onResume use it on the first resume.
        pushSettings = dataProvider.providePushPreference();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_setting_notification_other, container, false);

        // All four rows must be bound before the setup calls and before onResume sets their
        // checked states.
        sportsItem = (PushItemView) view.findViewById(R.id.push_item_sports);
        baseballItem = (PushItemView) view.findViewById(R.id.push_item_baseball);
        scoreItem = (PushItemView) view.findViewById(R.id.push_item_score);
        recommendItem = (PushItemView) view.findViewById(R.id.push_item_recommend);

        setupSportsItem();
        setupBaseballItem();
        setupScoreItem();
        setupRecommendItem();

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();

        // Once the request is disposed, its callbacks never run, so the guard and the clickable
        // rows are reset here instead. A row flipped in advance keeps its look until onResume
        // reloads the stored value.
        subscription.dispose();
        requesting = false;
        setItemsClickable(true);
        dismissProgressDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        // Shows the saved flags, undoing any toggle whose save was cancelled or never finished.
        sportsItem.setChecked(pushSettings.sportsSetting());
        baseballItem.setChecked(pushSettings.isBaseballOptin());
        scoreItem.setChecked(pushSettings.isSoccerOptin());
        recommendItem.setChecked(pushSettings.recommendOptin());
    }
}
