package jp.co.weltalin.android.yjtop.setting.notification

import android.app.Activity
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.common.location.DefaultLocationPresenterFactory
import jp.co.weltalin.android.yjtop.common.location.LocationDependencies
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PersonalPushRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PushOptinPreference
import jp.co.weltalin.android.yjtop.network.api.request.RequestBuilder

/**
 * What the notification settings are made of: the services their rows use, and the row fragments
 * of [NotificationSettingFragment]'s sections.
 */
interface ServiceProviders {
    val loginState: LoginService

    fun createLocationDependencies(activity: Activity): LocationDependencies

    fun providePushPreference(): PushOptinPreference
    fun providePushService(): PushService
    fun provideLoginService(): LoginService
    fun provideLocationService(): LocationService
    fun providePushOptinField(): RequestBuilder
    fun providePersonalPushRepository(): PersonalPushRepository

    fun createNotificationSwitchFragment(): Fragment
    fun createLocationSwitchFragment(): Fragment
    fun createSubscribeFragment(): Fragment
    fun createDeliverySettingFragment(): Fragment
    fun createCalendarFragment(): Fragment
    fun createWeatherInfoFragment(): Fragment
    fun createSelectPushFragment(): Fragment
    fun createTimeSettingFragment(): Fragment
    fun createLogoutFragment(): Fragment
    fun createScheduleFragment(): Fragment
    fun createFooterFragment(): Fragment
}

/**
 * The sections whose row fragments are not in the app yet hold an empty fragment (nothing shown):
 * the newsflash switch, the disaster notifications, the notifications' location (in the region slot), the weather notifications, the calendar notifications (in the schedule slot), the personal push types, the other notifications, the new-mail notification, the vibration switch, the login row and the help link are built.
 */
class DefaultSettingComponent : ServiceProviders {
    private val registry get() = DomainRegistry.getInstance()

    override val loginState: LoginService get() = registry.loginService

    override fun createLocationDependencies(activity: Activity): LocationDependencies = DefaultLocationPresenterFactory().createDependencies(activity)

    override fun providePushPreference(): PushOptinPreference = registry.preferenceRepositories.pushOptin()
    override fun providePushService(): PushService = PushService(registry)
    override fun provideLoginService(): LoginService = registry.loginService
    override fun provideLocationService(): LocationService = LocationService(registry)
    override fun providePushOptinField(): RequestBuilder = RequestBuilder()
    override fun providePersonalPushRepository(): PersonalPushRepository = registry.preferenceRepositories.personalPush()

    override fun createNotificationSwitchFragment(): Fragment = NewsflashFragment()
    override fun createLocationSwitchFragment(): Fragment = DisasterFragment()
    override fun createSubscribeFragment(): Fragment = PersonalFragment()
    override fun createDeliverySettingFragment(): Fragment = VibrationFragment()
    override fun createCalendarFragment(): Fragment = SelectLocationFragment()
    override fun createWeatherInfoFragment(): Fragment = WeatherInfoFragment()
    override fun createSelectPushFragment(): Fragment = OtherFragment()
    override fun createTimeSettingFragment(): Fragment = MailFragment()
    override fun createLogoutFragment(): Fragment = LoginFragment()
    override fun createScheduleFragment(): Fragment = CalendarFragment()
    override fun createFooterFragment(): Fragment = HelpFragment()
}
