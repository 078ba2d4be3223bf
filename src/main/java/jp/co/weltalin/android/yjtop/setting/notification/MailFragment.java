/*
 * Settings screen for mail notifications: a checkbox enables them and an interval row opens a
 * choice dialog. Toggling the checkbox stores the flag, sends a log, and starts or stops
 * MailNotificationIntentService. The chosen interval comes back through onActivityResult with
 * request code 0 and the KEY_INTERVAL extra. refreshViews derives every row state from the login
 * state and the stored settings, and runs after each change and on resume.
 */
package jp.co.weltalin.android.yjtop.setting.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.push.NotificationChannelType;
import jp.co.weltalin.android.yjtop.domain.repository.preference2.MailNotificationSettings;
import jp.co.weltalin.android.yjtop.lifetool.notification.MailNotificationIntentService;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.SettingLogEvents;
import jp.co.weltalin.android.yjtop.setting.SettingDialogFragment;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

/**
 * メール通知画面。
 */
public class MailFragment extends Fragment {

    /**
     * Read when the fragment is constructed, so DomainRegistry must be ready before this fragment is
     * created.
     */
    private final MailNotificationSettings mailSettings = DomainRegistry.getInstance().getPreferenceRepositories().mailNotification();

    private PushItemView mailItem;

    private PushItemView intervalItem;

    /**
     * The flag is stored before the service is started or stopped; when detached, the service call
     * is skipped but the setting is still saved. refreshViews can then uncheck the row again if
     * the user is logged out.
     */
    private void onMailChecked(PushItemView v) {
        mailItem.toggle();
        mailSettings.setEnabled(mailItem.isChecked());
        ServiceLogger2.send(SettingLogEvents.SettingLogEvent.mail(mailItem.isChecked()));

        Context context = getContext();
        if (context != null) {
            if (mailItem.isChecked()) {
                MailNotificationIntentService.startService(context);
            } else {
                MailNotificationIntentService.stopService(context);
            }
        }

        refreshViews();
    }

    /**
     * Setting this fragment as target with request code 0 routes the dialog result to
     * onActivityResult.
     */
    private void onIntervalClicked(PushItemView v) {
        if (getFragmentManager() != null) {
            SettingDialogFragment dialog = SettingDialogFragment.newInstance("DIALOG_TYPE_NOTIFICATION_MAIL_INTERVAL");
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), String.valueOf(0));
        }
    }

    /**
     * The value must be a decimal integer string; Integer.valueOf throws NumberFormatException
     * otherwise.
     */
    private void onIntervalSelected(String value) {
        mailSettings.setInterval(Integer.valueOf(value));
        refreshViews();
    }

    private void initViews(View view) {
        mailItem = view.findViewById(R.id.push_item_mail);
        intervalItem = view.findViewById(R.id.push_item_interval);

        mailItem.showIcon();
        mailItem.setIcon(R.drawable.ic_summary);
        mailItem.setTitle(R.string.setting_mail_summary);
        mailItem.showSubTitle();
        mailItem.setSubTitle(R.string.settings_summary_push_desc);
        mailItem.showCheckBox();
        mailItem.setChannelType(NotificationChannelType.PERSONAL);
        mailItem.setOnItemClickListener(this::onMailChecked);

        intervalItem.setTitle(R.string.setting_mail_interval);
        intervalItem.showSubTitle();
        intervalItem.setOnItemClickListener(this::onIntervalClicked);

        refreshViews();
    }

    /**
     * The interval row is enabled only while the mail checkbox is checked, which in turn requires
     * login. Its subtitle is the number followed by a suffix string; for example, an interval of
     * 15 shows "15" plus the suffix.
     */
    private void refreshViews() {
        boolean isLoggedIn = DomainRegistry.getInstance().getLoginService().isLoggedIn();
        mailItem.setEnabled(isLoggedIn);
        mailItem.setChecked(isLoggedIn && mailSettings.isEnabled());

        intervalItem.setEnabled(mailItem.isChecked());
        intervalItem.setSubTitle(String.valueOf(mailSettings.getInterval()) + getString(R.string.setting_mail_interval_suffix));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_setting_notification_mail, container, false);

        initViews(v);

        return v;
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
    public void onResume() {
        super.onResume();
        refreshViews();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 0 and non-null data changes the interval.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (data != null) {
                        onIntervalSelected(data.getStringExtra("KEY_INTERVAL"));
                    }
                    break;
            }
        }
    }
}
