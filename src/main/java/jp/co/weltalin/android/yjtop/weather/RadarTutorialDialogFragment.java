/*
 * Shows a two-step radar tutorial dialog: a guide page with an animation, then an appeal page
 * asking the user to turn on location and notifications. refreshView picks the page from the
 * process-wide guideSeen flag and the current location and notification state, and it reruns on
 * every resume and after the guide's next button. The appeal button sends logged-in users to
 * location settings and guests to a notification prompt. Results come back through
 * onActivityResult and onDialogResult, and pendingPermissionCheck defers the follow-up prompt to
 * the next onResume.
 */
package jp.co.weltalin.android.yjtop.weather;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.dialog.BaseDialogFragment;
import jp.co.weltalin.android.yjtop.common.dialog.DialogBuilder;
import jp.co.weltalin.android.yjtop.common.dialog.PermissionActivity;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.push.NotificationHelper;
import jp.co.weltalin.android.yjtop.setting.LocationActivationActivity;
import jp.co.weltalin.android.yjtop.smartsensor.logger.EventLogger;
import jp.co.weltalin.android.yjtop.smartsensor.logger.ScreenPresenter;
import jp.co.weltalin.android.yjtop.smartsensor.provider.ScreenProvider;
import jp.co.weltalin.android.yjtop.smartsensor.screen.weather.RadarTutorialScreenModule;

public class RadarTutorialDialogFragment extends BaseDialogFragment implements BaseDialogFragment.DialogListener {

    private static final int REQUEST_APPEAL_DIALOG = 102;
    private static final int REQUEST_LOCATION_SETTING = 100;
    private static final int REQUEST_NOTIFICATION_SETTING = 103;

    /**
     * Static, so once any instance marks the guide seen, every later instance in the same process
     * opens on the appeal page.
     */
    private static boolean guideSeen = false;

    /**
     * Set on return from a settings screen; onResume consumes it by showing the notification
     * prompt and then resetting it.
     */
    private boolean pendingPermissionCheck;

    @BindView(R.id.view_guide)
    ViewGroup mViewGuide;

    @BindView(R.id.view_appeal)
    ViewGroup mViewAppeal;

    @BindView(R.id.button_guide_positive)
    TextView mButtonGuidePositive;

    @BindView(R.id.button_guide_next)
    TextView mButtonGuideNext;

    @BindView(R.id.animation_view)
    ImageView mAnimationView;

    @BindView(R.id.image_for_guest)
    ImageView mAppealImageForGuest;

    @BindView(R.id.image_for_login)
    ImageView mAppealImageForLogin;

    private Unbinder unbinder;
    /**
     * Holds the screen module used for the view and click logs; its screen is set in onAttach only
     * when the host provides one.
     */
    private ScreenPresenter<RadarTutorialScreenModule> presenter = new ScreenPresenter<>(new RadarTutorialScreenModule());

    private AnimationDrawable getAnimationDrawable() {
        return (AnimationDrawable) mAnimationView.getBackground();
    }

    boolean isGuideSeen() {
        return guideSeen;
    }

    public RadarTutorialScreenModule getScreenModule() {
        return presenter.getModule();
    }

    void openNotificationSettings() {
        // Without a context the settings intent cannot be built, so the call is dropped.
        if (getContext() == null) return;

        try {
            Intent intent = NotificationHelper.createSettingsIntent(getContext(), true);
            startActivityForResult(intent, REQUEST_NOTIFICATION_SETTING);
        } catch (ActivityNotFoundException e) {
            // Reached when no activity can handle the settings intent; the exception is handled
            // here so the dialog stays open.
            l.a.a.e(e);
        }
    }

    boolean isLocationEnabled() {
        return LocationActivationActivity.isAvailable(getContext());
    }

    boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
    }

    void showNotificationDialog() {
        // If notifications are already on there is nothing to ask, so the tutorial closes.
        // Otherwise a non-cancelable prompt is shown, and its answer returns to onDialogResult
        // under REQUEST_APPEAL_DIALOG.
        if (isNotificationEnabled()) {
            dismissAllowingStateLoss();
            return;
        }

        DialogBuilder builder = new DialogBuilder(this);
        builder.setTag("enable_notification");
        builder.setTitle(2131821294);
        builder.setMessage(2131821295);
        builder.setPositiveText(2131820861);
        builder.setRequestCode(REQUEST_APPEAL_DIALOG);
        builder.setCancelable(false);
        builder.show(PermissionActivity.class);
    }

    void openLocationSettings() {
        // The result returns to onActivityResult under REQUEST_LOCATION_SETTING.
        startActivityForResult(LocationActivationActivity.createIntent(getContext()), REQUEST_LOCATION_SETTING);
    }

    void markGuideSeen() {
        guideSeen = true;
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle result) {
        // A positive answer opens notification settings, and the return from settings sets
        // pendingPermissionCheck; any other answer closes the tutorial.
        switch (requestCode) {
            case REQUEST_APPEAL_DIALOG:
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    EventLogger.log(RadarTutorialScreenModule.EventLogs.notificationDialogPositive());
                    openNotificationSettings();
                } else {
                    EventLogger.log(RadarTutorialScreenModule.EventLogs.notificationDialogNegative());
                    dismissAllowingStateLoss();
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ScreenProvider leaves the presenter without a screen.
        if (context instanceof ScreenProvider) {
            presenter.setScreen(((ScreenProvider) context).getScreen());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so the dialog closes only through its own buttons or the dismiss calls
        // in this class.
        setCancelable(false);
        Dialog dialog = new Dialog(getActivity());
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // No title and a transparent window background, so only the inflated layout is
            // visible.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131493027, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // unbinder is null if onCreateView never ran; unbinding clears the bound view fields once
        // the view is gone.
        if (unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_LOCATION_SETTING:
                // With no result intent there is no availability to read, so the tutorial closes.
                if (data == null) {
                    dismissAllowingStateLoss();
                    return;
                }

                int availability = data.getIntExtra("extra_availability", 0);
                // Only an OK result with availability 3 continues. Any other value closes the
                // tutorial, including the default 0 when the extra is missing. The follow-up
                // itself runs in onResume, not here.
                if (resultCode == Activity.RESULT_OK && availability == 3) {
                    pendingPermissionCheck = true;
                } else {
                    dismissAllowingStateLoss();
                }
                break;
            case REQUEST_NOTIFICATION_SETTING:
                // Any return from notification settings, whatever its result code, triggers the
                // check on resume.
                pendingPermissionCheck = true;
        }
    }

    @OnClick(R.id.button_guide_positive)
    void onClickGuidePositive() {
        markGuideSeen();
        presenter.log(getScreenModule().getClickLogs().guidePositive());

        // This button appears only when location and notifications are both on, so the listener
        // gets a positive result and the dialog closes.
        if (dialogListener != null) {
            dialogListener.onDialogResult(getRequestCode(), DialogInterface.BUTTON_POSITIVE, null);
        }
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.button_guide_next)
    void onClickGuideNext() {
        markGuideSeen();
        presenter.log(getScreenModule().getClickLogs().guideNext());
        // Reruns with guideSeen now true. That switches to the appeal page, or reports success and
        // closes if both settings are already on.
        refreshView();
    }

    @OnClick(R.id.button_appeal_positive)
    void onClickAppealPositive() {
        presenter.log(getScreenModule().getClickLogs().appealPositive());

        // The listener hears a positive result before either branch runs, so it is notified even
        // if the user later declines in settings.
        if (dialogListener != null) {
            dialogListener.onDialogResult(getRequestCode(), DialogInterface.BUTTON_POSITIVE, null);
        }

        // Logged-in users go to location settings first; guests go straight to the notification
        // prompt.
        if (DomainRegistry.getAuthorizationRepository().getLoginInfo().isLoggedIn()) {
            openLocationSettings();
        } else {
            showNotificationDialog();
        }
    }

    @OnClick(R.id.button_appeal_negative)
    void onClickAppealNegative() {
        presenter.log(getScreenModule().getClickLogs().appealNegative());

        // Reports BUTTON_NEGATIVE and closes without opening any settings.
        if (dialogListener != null) {
            dialogListener.onDialogResult(getRequestCode(), DialogInterface.BUTTON_NEGATIVE, null);
        }
        dismissAllowingStateLoss();
    }

    void refreshView() {
        // Without a listener the views stay as inflated and nothing is logged.
        if (dialogListener == null) return;

        if (!isGuideSeen()) {
            mViewGuide.setVisibility(View.VISIBLE);
            mViewAppeal.setVisibility(View.GONE);
            // The animation runs only on the guide page and is stopped when the dialog switches to
            // the appeal page.
            getAnimationDrawable().start();

            // With both settings on, the guide offers a positive button that finishes directly;
            // otherwise a next button leads to the appeal page. For example, location on but
            // notifications off shows next.
            if (isLocationEnabled() && isNotificationEnabled()) {
                mButtonGuideNext.setVisibility(View.GONE);
                mButtonGuidePositive.setVisibility(View.VISIBLE);
                presenter.log(getScreenModule().getViewLogs().guidePositive());

            } else {
                mButtonGuideNext.setVisibility(View.VISIBLE);
                mButtonGuidePositive.setVisibility(View.GONE);
                presenter.log(getScreenModule().getViewLogs().guideNext());
            }

        } else {
            if (isLocationEnabled() && isNotificationEnabled()) {
                // After the guide, both settings on means nothing is left to ask, so the listener
                // gets a positive result and the dialog closes without showing the appeal.
                dialogListener.onDialogResult(getRequestCode(), DialogInterface.BUTTON_POSITIVE, null);
                dismissAllowingStateLoss();
                return;
            }

            mViewGuide.setVisibility(View.GONE);
            mViewAppeal.setVisibility(View.VISIBLE);
            // Both appeal buttons are logged as viewed each time this page is shown.
            presenter.log(getScreenModule().getViewLogs().appealPositive());
            presenter.log(getScreenModule().getViewLogs().appealNegative());

            getAnimationDrawable().stop();

            // The appeal image depends on login state, matching the branch in
            // onClickAppealPositive.
            if (DomainRegistry.getAuthorizationRepository().getLoginInfo().isLoggedIn()) {
                mAppealImageForGuest.setVisibility(View.GONE);
                mAppealImageForLogin.setVisibility(View.VISIBLE);
            } else {
                mAppealImageForGuest.setVisibility(View.VISIBLE);
                mAppealImageForLogin.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no dialog there is nothing to refresh, so resume stops here.
        if (getDialog() == null) {
            return;
        }

        // The flag is cleared right after use, so the prompt appears once per return from
        // settings; refreshView still runs afterwards.
        if (pendingPermissionCheck) {
            showNotificationDialog();
            pendingPermissionCheck = false;
        }

        refreshView();
    }

    @Override
    public void onDialogAction(int requestCode, Bundle args) {
        // An action from the notification prompt closes the tutorial.
        if (requestCode == REQUEST_APPEAL_DIALOG) {
            dismissAllowingStateLoss();
        }
    }
}
