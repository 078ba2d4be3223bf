/*
 * Builds the notification settings screen: it fills a series of containers with child fragments,
 * shows or hides two appeal banners, and keeps the scroll position when the view is recreated.
 * onAttach captures an ActionBarHost for the title. onViewCreated binds the layout, creates the
 * location dependencies, wires both banner buttons, adds the child fragments on first creation
 * only, and queues a one-shot scroll restore. onResume recomputes the banner and divider
 * visibility, and onStop saves the scroll offset. retainInstance keeps this instance, so the saved
 * offset survives configuration changes; permissionUtilsWrapper must be set in onViewCreated
 * before onResume reads it.
 */
package jp.co.weltalin.android.yjtop.setting.notification

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.setting.ActionBarHost
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.common.location.LocationActivationActivity
import jp.co.weltalin.android.yjtop.common.location.LocationDependencies
import jp.co.weltalin.android.yjtop.common.location.PermissionUtils.LocationPermissionStatus
import jp.co.weltalin.android.yjtop.databinding.FragmentSettingNotificationBinding
import jp.co.weltalin.android.yjtop.domain.push.NotificationChannelType
import jp.co.weltalin.android.yjtop.push.NotificationHelper
import jp.co.weltalin.android.yjtop.servicelogger.event.NotificationLogEvents

class NotificationSettingFragment : Fragment(R.layout.fragment_setting_notification) {

    /**
     * Applies a saved vertical offset once, at the first layout pass after it is registered; an
     * offset of 0 or less leaves the ScrollView where it is.
     */
    internal class RestoreScrollListener(
        private val lastScrollY: Int,
        private val scrollView: ScrollView,
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            if (lastScrollY > 0) {
                scrollView.scrollY = lastScrollY
            }
            // Unregistering inside the callback makes the restore one-shot, so later layout passes
            // do not snap the view back while the user scrolls.
            scrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    private val bindingDelegate = BindingDelegates.of<FragmentSettingNotificationBinding>(this)
    /**
     * Assigned in onViewCreated; every view getter below reads through it, so they are valid only
     * while the fragment's view exists.
     */
    private var binding: FragmentSettingNotificationBinding by bindingDelegate

    /**
     * Set only when the attaching context implements ActionBarHost, and cleared in onDetach so a
     * detached fragment holds no reference to it.
     */
    private var parentListener: ActionBarHost? = null
    private var fragmentFactory: ServiceProviders = DefaultSettingComponent()
    /**
     * Uninitialized until onViewCreated; calling isLocationPermissionSufficient earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var permissionUtilsWrapper: LocationDependencies
    /**
     * Written in onStop and read in onViewCreated; because the instance is retained, the value
     * carries over to the next view.
     */
    private var lastScrollY: Int = 0

    private val buttonNotificationSettingAppeal: Button
        get() = binding.layoutNotificationSettingAppeal.buttonNotificationSettingAppeal

    private val containerNotificationSettingAppeal: LinearLayout
        get() = binding.containerNotificationSettingAppeal

    private val containerLocationSettingAppeal: LinearLayout
        get() = binding.containerLocationSettingAppeal

    private val buttonLocationSettingAppeal: Button
        get() = binding.layoutLocationSettingAppeal.buttonLocationSettingAppeal

    private val textviewLocationSettingAppealDesc: TextView
        get() = binding.layoutLocationSettingAppeal.textviewLocationSettingAppealDesc

    private val settingNotificationSelectSubItemDivider: View
        get() = binding.settingNotificationSelectSubItemDivider

    private val locationSettingSubItemDivider: View
        get() = binding.locationSettingSubItemDivider

    private val settingNotificationLogoutOverlay: View
        get() = binding.settingNotificationLogoutOverlay

    /**
     * The binding's root is the ScrollView itself, which both saving and restoring the scroll
     * offset use.
     */
    private val scrollView: ScrollView
        get() = binding.root

    /**
     * A true result makes the location banner visible. FOREGROUND_GRANTED gives true,
     * BACKGROUND_GRANTED gives false, and DENIED gives true only on API 29 or lower; for example,
     * DENIED on API 30 gives false and hides the banner.
     */
    private fun isLocationPermissionSufficient(): Boolean {
        return when (permissionUtilsWrapper.locationPermissionStatus()) {
            LocationPermissionStatus.BACKGROUND_GRANTED -> false
            LocationPermissionStatus.FOREGROUND_GRANTED -> true
            LocationPermissionStatus.DENIED ->
                if (Build.VERSION.SDK_INT <= 29) true else false
        }
    }

    /**
     * Both branches start the activity with request code 101, whose result goes to
     * onActivityResult; the method returns silently if the fragment has no context or activity.
     */
    private fun onLocationAppealClick(v: View) {
        val context = context ?: return
        val activity = activity ?: return

        // On API 29 and above, a foreground-only grant opens the background-permission intent;
        // every other status or API level opens the general intent built from the activity.
        if (Build.VERSION.SDK_INT >= 29 && permissionUtilsWrapper.locationPermissionStatus() == LocationPermissionStatus.FOREGROUND_GRANTED) {
            startActivityForResult(LocationActivationActivity.createBackgroundIntent(context), 101)
        } else {
            startActivityForResult(LocationActivationActivity.createIntent2(activity), 101)
        }
    }

    private fun onNotificationAppealClick(v: View) {
        // The click is logged before the context check, so it is recorded even if the fragment has
        // already detached.
        ServiceLogger2.log(NotificationLogEvents.notificationAppealClick())
        context?.let {
            startActivity(NotificationHelper.getNotificationSettingsIntent(it, false))
        } ?: return
    }

    private fun needsNotificationAppeal(context: Context): Boolean {
        // True when any channel type is disabled or notifications are off for the whole app; any()
        // stops at the first disabled channel.
        return NotificationChannelType.values().any { !NotificationHelper.isChannelEnabled(context, it) } ||
                !NotificationHelper.areNotificationsEnabled(context)
    }

    /**
     * Run from onResume so the banners reflect changes the user made in system settings before
     * returning.
     */
    private fun updateAppealVisibility() {
        settingNotificationLogoutOverlay.visibility = if (fragmentFactory.loginState.isLoggedIn) View.GONE else View.VISIBLE

        // Both dividers are reset to GONE first so that repeated calls never leave a divider
        // visible from an earlier state.
        settingNotificationSelectSubItemDivider.visibility = View.GONE
        locationSettingSubItemDivider.visibility = View.GONE

        // 通知設定
        containerNotificationSettingAppeal.visibility = if (needsNotificationAppeal(requireContext())) View.VISIBLE else View.GONE

        // 位置情報設定
        containerLocationSettingAppeal.visibility = if (isLocationPermissionSufficient()) View.VISIBLE else View.GONE

        // 区切り線 (項目名の直下)
        if ((containerNotificationSettingAppeal.visibility == View.VISIBLE) || (containerLocationSettingAppeal.visibility == View.VISIBLE)) {
            // The top divider shows if at least one banner is visible; for example, notification
            // visible and location hidden shows only this divider.
            settingNotificationSelectSubItemDivider.visibility = View.VISIBLE
        }

        // 区切り線 (通知と位置情報の間)
        if ((containerNotificationSettingAppeal.visibility == View.VISIBLE) && (containerLocationSettingAppeal.visibility == View.VISIBLE)) {
            // The middle divider shows only when both banners are visible.
            locationSettingSubItemDivider.visibility = View.VISIBLE
        }
    }

    /**
     * The listener fires at the next layout pass, when the content height is known, so the offset
     * can actually be applied.
     */
    fun restoreScrollPosition(scrollView: ScrollView, lastScrollY: Int) {
        scrollView.let {
            it.viewTreeObserver.addOnGlobalLayoutListener(RestoreScrollListener(lastScrollY, it))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Null when no data Intent is returned; 0 when the Intent lacks the extra.
        val locationAvailability = data?.getIntExtra("extra_availability", 0)

        if (resultCode == Activity.RESULT_OK) {
            // The completion event is logged only for RESULT_OK together with an availability
            // value of 3.
            if (locationAvailability != null && locationAvailability == 3) {
                // 位置情報の許可設定をしたら、いつでもログを送信
                ServiceLogger2.log(NotificationLogEvents.locationSettingComplete())
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ActionBarHost) {
            parentListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeping the instance across configuration changes preserves lastScrollY and
        // fragmentFactory.
        retainInstance = true
    }

    override fun onDetach() {
        parentListener = null
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        updateAppealVisibility()
    }

    override fun onStop() {
        super.onStop()
        // Saved in onStop, before the view can be destroyed, so the next onViewCreated can restore
        // it.
        lastScrollY = scrollView.scrollY
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentSettingNotificationBinding.bind(view)
        // Must run before onResume, which reaches permissionUtilsWrapper through
        // updateAppealVisibility.
        permissionUtilsWrapper = fragmentFactory.createLocationDependencies(requireActivity())

        //
        // 通知許可アピール
        //
        // 通知設定画面を開くボタン
        buttonNotificationSettingAppeal.setOnClickListener(this::onNotificationAppealClick)

        //
        // 位置情報許可アピール
        //
        // Android 10 未満では説明文を差し替える
        if (Build.VERSION.SDK_INT < 29) {
            textviewLocationSettingAppealDesc.setText(R.string.location_setting_appeal_description_text)
        }
        // 位置情報の許可設定を開くボタン
        buttonLocationSettingAppeal.setOnClickListener(this::onLocationAppealClick)

        // The title is set only when the host implements ActionBarHost.
        parentListener?.setTitle(resources.getString(R.string.title_item_setting))

        // Child fragments are added only on first creation; on restore, the child FragmentManager
        // brings back the existing children, and this keeps them from being replaced with new
        // instances.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.container_setting_notification_switch, fragmentFactory.createNotificationSwitchFragment())
                    .commit()
            childFragmentManager.beginTransaction()
                    .replace(R.id.container_location_switch, fragmentFactory.createLocationSwitchFragment())
                    .commit()
            childFragmentManager.beginTransaction()
                    .replace(R.id.container_category_setting, fragmentFactory.createSubscribeFragment())
                    .commit()
            childFragmentManager.beginTransaction()
                    .replace(R.id.container_delivery_setting, fragmentFactory.createDeliverySettingFragment())
                    .commit()
            childFragmentManager.beginTransaction()
                    .replace(R.id.container_region_setting, fragmentFactory.createCalendarFragment())
                    .commit()
            childFragmentManager.beginTransaction()
                    .replace(R.id.container_weather_info, fragmentFactory.createWeatherInfoFragment())
                    .commit()
            childFragmentManager.beginTransaction()
                    .replace(R.id.container_select_push, fragmentFactory.createSelectPushFragment())
                    .commit()
            childFragmentManager.beginTransaction()
                    .replace(R.id.container_time_setting, fragmentFactory.createTimeSettingFragment())
                    .commit()
            childFragmentManager.beginTransaction()
                    .replace(R.id.container_setting_notification_logout, fragmentFactory.createLogoutFragment())
                    .commit()
            childFragmentManager.beginTransaction()
                    .replace(R.id.container_schedule_list, fragmentFactory.createScheduleFragment())
                    .commit()
            childFragmentManager.beginTransaction()
                    .replace(R.id.container_powered_by_infoseek_footer, fragmentFactory.createFooterFragment())
                    .commit()
        }
        // A new one-shot listener is registered each time the view is created, using the offset
        // saved at the last onStop.
        restoreScrollPosition(scrollView, lastScrollY)
    }

    companion object
}
