/*
 * Shows one row per stored personal push type and lets the user opt each type in or out through
 * the server. loadPushItems inflates a PushItemView for each type from pushRepository, fills it in
 * bindPushItem and records it in pushItemViews by type id. onResume then resets every row from the
 * sign-in state and the stored opt-in values. A row click comes back through onItemClick, which
 * flips the box at once, blocks further clicks with isProcessing and a non-clickable root view,
 * and posts the new state. requestOptin's observer then either keeps the change, saving and
 * logging it, or flips the row back.
 */
package jp.co.weltalin.android.yjtop.setting.notification;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.push.PushService;
import jp.co.weltalin.android.yjtop.browser.BrowserIntents;
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder;
import jp.co.weltalin.android.yjtop.common.dialog.NoCallbackAlertDialogFragment;
import jp.co.weltalin.android.yjtop.domain.model.PersonalPushOptin;
import jp.co.weltalin.android.yjtop.domain.model.PersonalPushType;
import jp.co.weltalin.android.yjtop.domain.model.PersonalPushTypes;
import jp.co.weltalin.android.yjtop.domain.push.NotificationChannelType;
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PushOptinPreference;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.SettingLogEvents;
import jp.co.weltalin.android.yjtop.setting.ProgressDialogFragment;

public class PersonalFragment extends Fragment implements PushItemView.PushItemListener {

    /**
     * Used as the fragment tag of the progress dialog, so showDialog in onItemClick and
     * dismissDialog in hideProgress address the same dialog.
     */
    private static final String TAG = PersonalFragment.class.getSimpleName();

    /**
     * Supplies the push service, login service and push preference. It is package-private and
     * non-final, so code in the same package can replace it. The preference is read from it once
     * in onAttach, and the services on each use.
     */
    ServiceProviders settingComponent = new DefaultSettingComponent();

    /**
     * Maps a push type id to its row. findKeyByView compares references, so the values must be the
     * very views added to container.
     */
    private final Map<String, PushItemView> pushItemViews = new HashMap<>();

    private PushOptinPreference pushRepository;

    /**
     * Starts already disposed, so requestOptin and onPause can call dispose before any request
     * exists. onSubscribe replaces it with the running opt-in request.
     */
    private Disposable disposable = Disposables.disposed();

    private ViewGroup container;

    /**
     * True from a row click until the request ends or is disposed, through doFinally. Clicks that
     * arrive in the meantime are ignored.
     */
    private boolean isProcessing;

    /**
     * Fills one row from a type: an icon only when imageUrl is non-empty, then the title,
     * checkbox, channel and opt-in state, plus an optional subtitle and supplement link.
     */
    private void bindPushItem(PushItemView pushItem, PersonalPushType type) {

        String iconUrl = type.imageUrl;
        if (!TextUtils.isEmpty(iconUrl)) {
            pushItem.showIcon();
            pushItem.setIconUrl(iconUrl);
        }

        pushItem.setTitle(type.title);
        pushItem.showCheckBox();

        // This must come before setChecked. PushItemView.setChecked forces the box off while this
        // channel's notifications are disabled, and it treats a null channel as enabled.
        pushItem.setChannelType(NotificationChannelType.PERSONAL);

        pushItem.setChecked(type.optin);

        PersonalPushType.Supplement supplement = type.supplement;
        String subTitle = type.description;

        // The subtitle appears when there is a description or a supplement. With a supplement, the
        // text becomes the description, a newline, then the supplement description, or only the
        // supplement description when there is no description.
        if (!TextUtils.isEmpty(subTitle) || supplement != null) {
            if (supplement != null) {
                subTitle = TextUtils.isEmpty(subTitle)
                        ? supplement.description
                        : (String) TextUtils.concat(subTitle, "\n", supplement.description);

                pushItem.showSubLink();
                pushItem.setSubLinkTitle(supplement.link.text);
                // The link is coloured as enabled only for a signed-in user, and
                // openSupplementLink likewise does nothing when the user is signed out.
                pushItem.setSubLinkTitleColor(isSignedIn());

                TextView subLinkView = pushItem.findViewById(R.id.push_sublink_title);
                subLinkView.setOnClickListener(v -> {
                    openSupplementLink(supplement, v);
                });
            }

            pushItem.showSubTitle();
            pushItem.setSubTitle(subTitle);
        }

        pushItem.setOnItemClickListener(this);
    }

    /**
     * The row is toggled before the request, so the request carries the new state. Example: a
     * checked row is clicked, becomes unchecked, and false is posted; on error restoreItemState
     * toggles it back to checked.
     */
    @Override
    public void onItemClick(PushItemView view) {
        if (isProcessing) {
            return;
        }

        isProcessing = true;

        // Makes the fragment's root view non-clickable while the request runs; finishRequest makes
        // it clickable again.
        setViewClickable(false);

        view.toggle();

        ProgressDialogFragment.showDialog(getFragmentManager(), TAG, getString(R.string.msg_loading));

        requestOptin(view);
    }

    /**
     * Disposes any earlier request and looks up the row's type id. It then fetches the push token
     * on the background scheduler and posts the row's checked state with it; results are delivered
     * on the main thread.
     */
    private void requestOptin(PushItemView view) {
        disposable.dispose();
        String key = findKeyByView(view);
        // A row missing from pushItemViews has no id, and no request is made for it.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        PushService api = settingComponent.providePushService();

        // doFinally clears isProcessing after success or error and also when the request is
        // disposed, so clicks are accepted again after onPause cancels a request.
        api.fetchPushDidToken()
                .flatMapMaybe(ultId -> createOptinSingle(api, key, view, ultId))
                .subscribeOn(AppSchedulers.background())
                .observeOn(AppSchedulers.mainThread())
                .doFinally(this::resetProcessing)
                .subscribe(new MaybeObserver<PersonalPushOptin>() {
                    @Override
                    public void onSuccess(PersonalPushOptin personalPushOptin) {
                        List<String> ignoredServices = personalPushOptin.ignoredServices;
                        // When the server lists this id among ignoredServices, it did not take the
                        // change. The row is flipped back without the failure alert, a notice is
                        // shown, and the row is disabled.
                        if (ignoredServices != null && ignoredServices.contains(key)) {
                            restoreItemState(view, false);
                            showNoticeDialog();
                            view.setEnabled(false);
                        } else {
                            // Passing true makes finishRequest only hide the progress and
                            // re-enable clicks.
                            showRequestResultSuccess(true);

                            // The stored list is reloaded, and the entry for this id is updated
                            // with the row's final checked state before it is saved and logged.
                            PersonalPushTypes types = pushRepository.loadPersonalPushTypes();
                            saveOptinLocally(types, key, view.isChecked());
                            sendOptinAnalytics(types, key, view.isChecked());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error flips the row back, and because requestFailed is true, the
                        // failure alert is shown.
                        restoreItemState(view, true);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }
                });
    }

    private void resetProcessing() {
        isProcessing = false;
    }

    /**
     * Posts the checked state for the type id, identified by the push token obtained from
     * fetchPushDidToken.
     */
    private static MaybeSource<PersonalPushOptin> createOptinSingle(@NonNull PushService api, String key, PushItemView view, String ultId) {
        return api.postPersonalPushOptinType(ultId, key, view.isChecked());
    }

    /**
     * Reverts the optimistic toggle from onItemClick. requestFailed decides whether finishRequest
     * shows the failure alert.
     */
    private void restoreItemState(PushItemView view, boolean requestFailed) {
        finishRequest(false, requestFailed);
        view.toggle();
    }

    private void showRequestResultSuccess(boolean result) {
        finishRequest(result, true);
    }

    // Hides the progress and re-enables input; on failure, optionally shows an error dialog
    private void finishRequest(boolean showToastOnly, boolean isOptin) {
        // Outcomes by argument: (true, any value) only hides progress and re-enables clicks;
        // (false, true) also shows the failure alert; (false, false) adds nothing more.
        hideProgress();
        setViewClickable(true);
        if (showToastOnly) {
            return;
        }
        if (isOptin) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.setting_push_alert_message_failure)
                    .setPositiveButton(R.string.common_ok, null)
                    .show();
        }
    }

    private void setViewClickable(boolean clickable) {
        View view = getView();
        view.setClickable(clickable);
    }

    private void openSupplementLink(PersonalPushType.Supplement supplement, View view) {
        if (isSignedIn()) {
            startActivity(BrowserIntents.createIntent(getContext(), supplement.link.url));
        }
    }

    private void hideProgress() {
        ProgressDialogFragment.dismissDialog(getFragmentManager(), TAG);
    }

    /**
     * Scans the map linearly and compares by reference; returns null when the view was never
     * registered.
     */
    private String findKeyByView(PushItemView view) {
        for (Map.Entry<String, PushItemView> entry : pushItemViews.entrySet()) {
            if (entry.getValue() == view) {
                return entry.getKey();
            }
        }
        return null;
    }

    private void loadPushItems() {
        Context context = requireContext();
        PersonalPushTypes types = pushRepository.loadPersonalPushTypes();
        // With no stored types, the existing rows and map are left untouched.
        if (types == null) {
            return;
        }

        // The instance is retained across configuration changes, so entries pointing at views from
        // an earlier hierarchy must be dropped before rebuilding.
        pushItemViews.clear();

        LayoutInflater inflater = LayoutInflater.from(context);
        for (PersonalPushType type : types.pushTypes) {
            // Inflated without attaching so that its layout parameters come from container; it is
            // added explicitly once it is bound.
            View pushItem = inflater.inflate(R.layout.setting_push_item, container, false);
            //noinspection ConstantConditions
            if (pushItem == null) {
                continue;
            }

            PushItemView view = pushItem.findViewById(R.id.push_item);
            //noinspection ConstantConditions
            if (view == null) {
                continue;
            }

            bindPushItem(view, type);
            // Entries are keyed by type id, so with a repeated id only the last row stays in the
            // map, while both rows are added to container.
            pushItemViews.put(type.id, view);

            container.addView(pushItem);
        }
    }

    private void showNoticeDialog() {
        new AlertDialogBuilder(this)
                .message(R.string.setting_push_dialog_notice_description)
                .positiveButton(R.string.common_ok)
                .show(NoCallbackAlertDialogFragment.class);
    }

    private boolean isSignedIn() {
        return settingComponent.provideLoginService().isLoggedIn();
    }

    /**
     * A null list is skipped, and the list is saved only when setOptin returns true.
     */
    private void saveOptinLocally(PersonalPushTypes pushTypes, String id, boolean isChecked) {
        if (pushTypes == null) {
            return;
        }
        if (pushTypes.setOptin(id, isChecked)) {
            pushRepository.savePersonalPushTypes(pushTypes);
        }
    }

    private void sendOptinAnalytics(PersonalPushTypes pushTypes, String id, boolean isChecked) {
        if (pushTypes == null) {
            return;
        }

        // An event is sent only for a type that is found and has a non-empty ultId.
        PersonalPushType pushType = pushTypes.find(id);
        if (pushType != null && !TextUtils.isEmpty(pushType.ultId)) {
            ServiceLogger2.send(SettingLogEvents.SettingLogEvent.personalPush(pushType.ultId, isChecked));
        }
    }

    public PersonalFragment() {
        // Keeps this instance across configuration changes, so pushItemViews, disposable and
        // isProcessing outlive the views; onCreateView rebuilds the rows each time.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read here because onCreateView, which runs after onAttach, already loads rows from it.
        pushRepository = settingComponent.providePushPreference();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_personal_push, container, false);
        // loadPushItems adds rows to this container, so it must be set before that call.
        this.container = view.findViewById(R.id.setting_push_container);

        loadPushItems();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a running request, and doFinally then clears isProcessing. The progress dialog
        // is dismissed here because a disposed request never reaches the observer that would close
        // it.
        disposable.dispose();

        hideProgress();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the sign-in state and the stored opt-in values each time the screen comes
        // back, so changes made while it was away are shown.
        refreshItems();
    }

    private void refreshItems() {
        // When signed out, every row is disabled and unchecked. When signed in, each row is
        // enabled and checked from pushTypes.getOptin(id), and PushItemView.setChecked still
        // forces it off if the channel is disabled.
        boolean enabled = isSignedIn();

        PersonalPushTypes pushTypes = pushRepository.loadPersonalPushTypes();

        for (Map.Entry<String, PushItemView> pushEntry : pushItemViews.entrySet()) {
            String id = pushEntry.getKey();
            PushItemView value = pushEntry.getValue();
            value.setSubLinkTitleColor(enabled);
            value.setEnabled(enabled);
            value.setChecked(enabled && pushTypes.getOptin(id));
        }
    }
}
