/*
 * Shows the calendar notification settings for the logged-in user: calendar event display,
 * birthday pushes and reminder pushes as checkboxes, plus rows that open a reminders web page and
 * a timing screen. bindViews finds and configures each PushItemView after inflation, then calls
 * refreshItems. refreshItems rebuilds every row's enabled and checked state from the login state
 * and the stored flags, and runs again after each toggle and on resume. Each toggle handler flips
 * its row, stores the new value under the user's yid, re-reads the stores and sends a switch log.
 * onStop asks CalendarNotification to refresh, so that changes made on this screen take effect.
 */
package jp.co.weltalin.android.yjtop.setting.notification;

import jp.co.weltalin.android.yjtop.domain.repository.preference2.PersonalPushRepository;
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PushPreference;

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;

import jp.co.weltalin.android.yjtop.setting.SettingHost;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser.BrowserIntents;
import jp.co.weltalin.android.yjtop.domain.auth.LoginService;
import jp.co.weltalin.android.yjtop.domain.push.NotificationChannelType;
import jp.co.weltalin.android.yjtop.pushlist.calendar.CalendarNotification;
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.SettingScreenLogger;

import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;

public class CalendarFragment extends Fragment {

    /**
     * Read afresh in every handler and in refreshItems rather than cached per service, so
     * assigning a different provider affects the next call.
     */
    ServiceProviders dataProvider = new DefaultSettingComponent();

    /**
     * Created in onAttach; the click and view logging below assumes onAttach has already run.
     */
    private ServiceLogger<SettingScreenLogger> presenter;

    private PushItemView eventItem;
    private PushItemView birthdayItem;
    private PushItemView remindersItem;
    private PushItemView notificationItem;
    private PushItemView settingsItem;

    /**
     * Opens the fixed reminders page through a browser intent, then logs the link click.
     */
    private void openRemindersPage(PushItemView view) {
        Intent intent = BrowserIntents.createIntent(getContext(), "https://calendar.example/menu/reminders");
        startActivity(intent);

        presenter.logClick(presenter.getModule().links().reminders());
    }

    /**
     * The early return covers clicks that arrive after detach, when the stores must not be
     * touched. Marking the calendar preference as needing a refresh lets later calendar loads pick
     * up the changed reminder setting. refreshItems then re-reads the stored value, so the
     * checkbox ends up showing what was actually saved.
     */
    private void onNotificationChecked(PushItemView view) {
        if (getContext() == null) {
            return;
        }
        String yid = dataProvider.provideLoginService().getYid2();
        // The value returned by toggle is taken as the new state, and that same value is both
        // stored and logged.
        boolean checked = notificationItem.toggle();
        dataProvider.providePersonalPushRepository().setCalendarReminderEnabled(yid, checked);
        DomainRegistry.getInstance().getPreferenceRepositories().getCalendarPreference().setRefreshRequired(true);
        refreshItems();

        ServiceLogger2.send(presenter.getModule().switches().notification(checked));
    }

    /**
     * Only a SettingHost activity can switch screens; with any other host the click does nothing
     * and no log is sent.
     */
    private void onSettingsClicked(PushItemView view) {
        if (getContext() instanceof SettingHost) {
            ((SettingHost) getContext()).showFragment(17);
            presenter.logClick(presenter.getModule().links().timing());
        }
    }

    /**
     * Same flow as the reminder switch, but it stores the birthday flag in the personal push
     * repository.
     */
    private void onBirthdayChecked(PushItemView view) {
        if (getContext() == null) {
            return;
        }
        String yid = dataProvider.provideLoginService().getYid2();
        boolean checked = birthdayItem.toggle();
        dataProvider.providePersonalPushRepository().setBirthdayNotificationEnabled(yid, checked);
        DomainRegistry.getInstance().getPreferenceRepositories().getCalendarPreference().setRefreshRequired(true);
        refreshItems();

        ServiceLogger2.send(presenter.getModule().switches().birthday(checked));
    }

    /**
     * Unlike the two push switches, this one writes to PushPreference and does not mark the
     * calendar for refresh. The log call reads isChecked after refreshItems, so it logs the value
     * reloaded from the store.
     */
    private void onEventChecked(PushItemView view) {
        if (getContext() == null) {
            return;
        }
        String yid = dataProvider.provideLoginService().getYid2();
        boolean checked = eventItem.toggle();
        DomainRegistry.getInstance().getPreferenceRepositories().getPushPreference().setCalendarVisible(yid, checked);
        refreshItems();

        ServiceLogger2.send(presenter.getModule().switches().event(eventItem.isChecked()));
    }

    private void setupRemindersItem() {
        remindersItem.setTitle(R.string.settings_apps_calendar_reminders_title);
        remindersItem.showSubTitle();
        remindersItem.setSubTitle(R.string.settings_apps_calendar_reminders_desc);
        remindersItem.showOption();
        remindersItem.setOnItemClickListener(this::openRemindersPage);
    }

    private void setupNotificationItem() {
        notificationItem.setTitle(R.string.settings_apps_calendar_calendar_notification_title);
        notificationItem.showSubTitle();
        notificationItem.setSubTitle(R.string.settings_apps_calendar_calendar_notification_desc);
        notificationItem.showCheckBox();
        notificationItem.setChannelType(NotificationChannelType.PERSONAL);
        notificationItem.setOnItemClickListener(this::onNotificationChecked);
    }

    private void setupSettingsItem() {
        settingsItem.setTitle(R.string.settings_apps_calendar_calendar_timing_title);
        settingsItem.showSubTitle();
        settingsItem.setSubTitle(R.string.settings_apps_calendar_calendar_timing_desc);
        settingsItem.showOption();
        settingsItem.setOnItemClickListener(this::onSettingsClicked);
    }

    private void setupBirthdayItem() {
        birthdayItem.setTitle(R.string.settings_apps_calendar_birthday_title);
        birthdayItem.showSubTitle();
        birthdayItem.setSubTitle(R.string.settings_apps_calendar_birthday_desc);
        birthdayItem.showCheckBox();
        birthdayItem.setChannelType(NotificationChannelType.PERSONAL);
        birthdayItem.setOnItemClickListener(this::onBirthdayChecked);
    }

    private void setupEventItem() {
        eventItem.showIcon();
        eventItem.setIcon(R.drawable.ic_calendar);
        eventItem.setTitle(R.string.settings_apps_calendar_events_title);
        eventItem.showSubTitle();
        eventItem.setSubTitle(R.string.settings_apps_calendar_events_desc);
        eventItem.showCheckBox();
        eventItem.setChannelType(NotificationChannelType.PERSONAL);
        eventItem.setOnItemClickListener(this::onEventChecked);
    }

    private void bindViews(View view) {
        eventItem = (PushItemView) view.findViewById(R.id.setting_calendar_event_item);
        birthdayItem = (PushItemView) view.findViewById(R.id.setting_calendar_birthday_item);
        remindersItem = (PushItemView) view.findViewById(R.id.setting_calendar_reminders_item);
        notificationItem = (PushItemView) view.findViewById(R.id.setting_calendar_notification_item);
        settingsItem = (PushItemView) view.findViewById(R.id.setting_calendar_settings_item);

        // Every row must be configured before refreshItems sets its enabled and checked state.
        setupEventItem();
        setupBirthdayItem();
        setupRemindersItem();
        setupNotificationItem();
        setupSettingsItem();

        refreshItems();
    }

    /**
     * Skipped when detached. Login gates every row: when logged out, all five rows are disabled
     * and the three checkboxes are cleared. Because of the && short-circuit the stores are not
     * even queried then. For example, a logged-out user with birthday pushes stored as true still
     * sees an unchecked, disabled birthday row. The reminders and settings rows only change their
     * enabled state.
     */
    private void refreshItems() {
        if (getContext() == null) {
            return;
        }

        ServiceProviders dataProvider = this.dataProvider;
        LoginService loginService = dataProvider.provideLoginService();
        PersonalPushRepository pushRepository = dataProvider.providePersonalPushRepository();
        PushPreference listPreference = DomainRegistry.getInstance().getPreferenceRepositories().getPushPreference();

        boolean loggedIn = loginService.isLoggedIn();
        String yid = loginService.getYid2();

        eventItem.setEnabled(loggedIn);
        eventItem.setChecked(loggedIn && listPreference.isCalendarVisible(yid));
        birthdayItem.setEnabled(loggedIn);
        birthdayItem.setChecked(loggedIn && pushRepository.isBirthdayNotificationEnabled(yid));
        remindersItem.setEnabled(loggedIn);
        notificationItem.setEnabled(loggedIn);
        notificationItem.setChecked(loggedIn && pushRepository.isCalendarReminderEnabled(yid));
        settingsItem.setEnabled(loggedIn);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fresh logger is built on each attach; the parent screen is attached only when the
        // activity provides one.
        presenter = new ServiceLogger<>(new SettingScreenLogger());
        if (context instanceof ScreenProvider) {
            presenter.setParentScreen(((ScreenProvider<?>) context).getScreen());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_setting_apps_calendar, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on each resume so that login changes made on other screens show up.
        refreshItems();

        // View logs for the reminders and timing links are sent only when logged in, which is
        // exactly when those rows are enabled.
        if (dataProvider.provideLoginService().isLoggedIn()) {
            presenter.logView(presenter.getModule().views().reminders());
            presenter.logView(presenter.getModule().views().timing());
        }
    }

    @Override
    public void onStop() {
        // Runs before super.onStop and only while a context exists; it rebuilds the calendar
        // notification from the settings saved on this screen.
        Context context = getContext();
        if (context != null) {
            DomainRegistry container = DomainRegistry.getInstance();
            CalendarNotification notification = new CalendarNotification(context, container);
            notification.refreshIfEnabled();
        }
        super.onStop();
    }
}
