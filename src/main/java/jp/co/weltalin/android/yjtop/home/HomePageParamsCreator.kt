/*
 * Collects the home screen's preference, login, notification, kisekae, location and device state
 * into a string map through a HomePageParamsBuilder. createHomePagePrams first replaces the
 * builder and fills it with direct repository and system reads. It then runs the private apply
 * helpers, each of which writes into the shared paramsBuilder field. After that it waits briefly
 * for two quick info values, adds the location settings last and builds the map. The helpers rely
 * on that field having just been replaced, so they only make sense when called from inside
 * createHomePagePrams.
 */
package jp.co.weltalin.android.yjtop.home

import kisekae.KisekaeSettings
import location.LocationService
import repository.LifetoolPreference
import repository.PersonalPushRepository
import repository.SearchPreferenceRepository
import repository.SettingPreferenceRepository
import repository.StreamPreferenceRepository
import repository.WeatherWidgetRepository
import preinstall.PreinstallService
import darkmode.DarkModeUtils
import android.content.Context
import android.os.UserManager
import jp.co.weltalin.android.yjtop.common.YjTopAlarmManager
import jp.co.weltalin.android.yjtop.common.location.DeviceLocationSetting
import jp.co.weltalin.android.yjtop.common.location.PermissionUtils
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.AstrologyCode
import jp.co.weltalin.android.yjtop.domain.push.NotificationChannelType
import jp.co.weltalin.android.yjtop.push.NotificationHelper
import jp.co.weltalin.android.yjtop.search.SearchWidgetAndPinPromotionHelper
import jp.co.weltalin.shared.data.quickinfo.QuickInfoRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Gathers the home page state into a string map. Each call to createHomePagePrams starts with a
 * new builder.
 */
class HomePageParamsCreator(
    private val context: Context,
    private val activity: HomeActivity,
    private val locationService : LocationService,
    private val lifetoolPreferenceRepository: LifetoolPreference,
    private val pushPreferenceRepository: PersonalPushRepository,
    private val streamPreferenceRepository: StreamPreferenceRepository,
    private val preinstallService: PreinstallService,
    private val searchPreferenceRepository: SearchPreferenceRepository,
    private val widgetPreferenceRepository: WeatherWidgetRepository,
    private val settingPreferenceRepository: SettingPreferenceRepository,
    private val loginService: LoginService,
    private val quickInfoRepository : QuickInfoRepository
) {

    /**
     * Mutable state shared by every helper. It is reassigned at the start of each
     * createHomePagePrams call, so values from an earlier map never carry into the next one.
     */
    private var paramsBuilder = HomePageParamsBuilder()

    private fun applyLoginParams() {

        // When logged out, the personal push values are never set, so they are left unset.
        if (!loginService.isLogin()) {
            return
        }

        // The yid is read only after the login check passes, and that one value keys all three
        // personal push lookups.
        val yid = loginService.getYid()

        paramsBuilder
            .personalPushEnabled(
                pushPreferenceRepository.isPersonalPushEnabled(yid)
            ).personalPushAgreed(
                pushPreferenceRepository.isPersonalPushAgreed(yid)
            ).personalPushDialogShown(
                pushPreferenceRepository.isPersonalPushDialogShown(yid)
            )
    }

    private fun applyLocationParams() {

        val context = this.context.applicationContext
        val isLocationEnabled = DeviceLocationSetting.checkLocationEnabled(context)
        paramsBuilder.locationEnabled(isLocationEnabled)

        // Fine and coarse permission are checked separately and both are passed on, so the builder
        // gets two flags rather than one combined result; for example, a coarse-only grant gives
        // (false, true).
        val hasPermissionFine =
            PermissionUtils.hasPermissions(context, arrayOf("android.permission.ACCESS_FINE_LOCATION"))
        val hasPermissionCoarse =
            PermissionUtils.hasPermissions(context, arrayOf("android.permission.ACCESS_COARSE_LOCATION"))
        paramsBuilder.locationPermission(hasPermissionFine, hasPermissionCoarse)
    }

    private fun applyNotificationParams() {

        val context = this.context.applicationContext
        // The overall notification state and the state of each channel type are recorded as
        // independent flags, one setter per NotificationChannelType checked here.
        paramsBuilder
            .notificationEnabled(
                NotificationHelper.areNotificationsEnabled(context)
            ).newsflashChannel(
                NotificationHelper.isChannelEnabled(context, NotificationChannelType.NEWSFLASH)
            ).disasterChannel(
                NotificationHelper.isChannelEnabled(context, NotificationChannelType.DISASTER)
            ).localGovernmentChannel(
                NotificationHelper.isChannelEnabled(context, NotificationChannelType.LOCAL_GOVERNMENT)
            ).bohanChannel(
                NotificationHelper.isChannelEnabled(context, NotificationChannelType.BOHAN)
            ).weatherInfoChannel(
                NotificationHelper.isChannelEnabled(context, NotificationChannelType.WEATHER_INFO)
            ).sportsChannel(
                NotificationHelper.isChannelEnabled(context, NotificationChannelType.SPORTS)
            ).recommendChannel(
                NotificationHelper.isChannelEnabled(context, NotificationChannelType.RECOMMEND)
            ).personalChannel(
                NotificationHelper.isChannelEnabled(context, NotificationChannelType.PERSONAL)
            ).otherChannel(
                NotificationHelper.isChannelEnabled(context, NotificationChannelType.OTHER)
            )
    }

    private fun applyShareParams() {

        // Both values are written whenever either check passes, so a device that only has an
        // frCode still passes along whatever reveShareValue the service returns.
        if (preinstallService.hasReveShare() || preinstallService.hasFrCode()) {
            preinstallService.reveShareValue
                .also { paramsBuilder.reveShareValue(it) }
            preinstallService.frCode
                .also { paramsBuilder.frCode(it) }
        }
    }

    private fun applyPreferenceParams() {
        // These are the app's own push toggles read from the repository. They are separate from
        // the system channel states that applyNotificationParams records.
        paramsBuilder
            .pushEnabled(
                pushPreferenceRepository.isPushEnabled()
            ).newsflashPush(
                pushPreferenceRepository.isNewsflashPushEnabled()
            ).disasterPush(
                pushPreferenceRepository.isDisasterPushEnabled()
            ).localGovernmentPush(
                pushPreferenceRepository.isLocalGovernmentPushEnabled()
            ).bohanPush(pushPreferenceRepository.isBohanPushEnabled())
            .weatherInfoPush(
                pushPreferenceRepository.isWeatherInfoPushEnabled()
            ).sportsPush(
                pushPreferenceRepository.isSportsPushEnabled()
            ).recommendPush(
                pushPreferenceRepository.isRecommendPushEnabled()
            ).campaignPush(
                pushPreferenceRepository.isCampaignPushEnabled()
            ).otherPush(
                pushPreferenceRepository.isOtherPushEnabled()
            )
    }

    private fun applyKisekaeParams(dresser: KisekaeSettings) {

        val context = this.context.applicationContext
        var isDarkMode: Boolean = DarkModeUtils.isDarkMode(context)

        // The cases are checked in order, so an applied kisekae wins over login state. With a
        // kisekae, its own id is sent; without one, a logged-in user gives "0000_basic" and anyone
        // else gives "notlogin". In the last two cases darkMode keeps the system value read above.
        when {

            dresser.hasKisekae() -> {
                dresser.kisekaeId
                    .also { paramsBuilder.kisekaeId(it) }
                // Dark mode is reported as off whenever a kisekae is applied, even if the system
                // setting read above says dark.
                isDarkMode = false
            }

            dresser.isLoggedIn() -> {
                paramsBuilder.kisekaeId("0000_basic")
            }

            else -> {
                paramsBuilder.kisekaeId("notlogin")
            }
        }

        paramsBuilder.darkMode(isDarkMode)
    }

    private fun applySearchWidgetParams() {
        // The pin check takes the activity rather than the stored context.
        paramsBuilder.searchShortcutPinned(
            SearchWidgetAndPinPromotionHelper.isShortcutPinned(
                activity,
                SearchWidgetAndPinPromotionHelper.ShortcutType.SEARCH
            )
        )
        paramsBuilder.widgetInstalled(widgetPreferenceRepository.isWidgetInstalled())
    }

    fun createHomePagePrams(): Map<String, String> {

        paramsBuilder = HomePageParamsBuilder()

        val userManager = this.context.getSystemService(Context.USER_SERVICE) as UserManager
        val alarmManager = YjTopAlarmManager.getInstance(context)

        // Each of these values is derived inline. hasRegisteredArea is true for any non-empty area
        // code, and astrologySet is true for any code other than AstrologyCode.NONE.
        // defaultFontScale is true only when the scale equals exactly 1.0f, so a scale of 1.15
        // gives false.
        paramsBuilder
            .hasRegisteredArea(locationService.getRegisteredAreaCode().isNotEmpty())
            .astrologySet(lifetoolPreferenceRepository.getAstrologyCode() != AstrologyCode.NONE)
            .defaultTab(streamPreferenceRepository.defaultTab.value)
            .suggestEnabled(searchPreferenceRepository.isSuggestEnabled())
            .settingTabSlkList(streamPreferenceRepository.settingTabSlkList)
            .settingTabEdited(streamPreferenceRepository.isSettingTabEdited())
            .fontSizeType(settingPreferenceRepository.fontSizeType)
            .defaultFontScale(context.resources.configuration.fontScale == 1.0f)
            .systemUser(userManager.isSystemUser)
            .alarmSet(alarmManager.isAlarmSet())

        // Each helper calls different builder setters from the chained reads above, so no helper
        // overwrites a value set earlier in this method.
        applyPreferenceParams()
        applyLoginParams()
        applyNotificationParams()
        applyShareParams()

        val dresser = KisekaeSettings.instance()
        applyKisekaeParams(dresser)
        applyLocationParams()

        applySearchWidgetParams()

        // Waits at most 100 ms for both quick info page params; on timeout they are left unset
        runBlocking {
            withTimeoutOrNull(100) {
                // Both lookups start before either one is awaited, so they share the same 100 ms
                // window instead of taking 100 ms each.
                val payPayDef = async {
                    quickInfoRepository.getPayPayPageParam()
                }

                val transitDef = async {
                    quickInfoRepository.getTransitPageParam()
                }

                // If the timeout fires after the first await returns, payPayPageParam is already
                // set and only transitPageParam is missing.
                paramsBuilder.payPayPageParam(payPayDef.await())
                paramsBuilder.transitPageParam(transitDef.await())
            }
        }

        // These are read after the timed block and outside it, so they are set even when the quick
        // info wait times out.
        paramsBuilder.currentLocationSetting(locationService.getCurrentLocationSetting())
        paramsBuilder.registeredLocationSetting(locationService.getRegisteredLocationSetting())

        // The map holds whatever was written into this call's builder.
        return paramsBuilder.build()
    }
}
