/*
 * Shows a Compose screen for picking the two calendar-summary notification times, one for the day
 * itself and one for the day before, and writes each pick to the calendar preferences. All
 * collaborators come from the injected module. The preference store and the user key are resolved
 * once, when the fragment is constructed. Each pick stores the time under that key, raises the
 * refresh flag and logs an event. While the view is alive, a lifecycle observer tells the host
 * when settings are ready on resume and calls the settings store on each stop.
 */
package jp.co.weltalin.android.yjtop.setting.calendar

import jp.co.weltalin.android.yjtop.domain.repository.preference2.CalendarPreference
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.setting.ActionBarHost
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppSurface
import jp.co.weltalin.android.yjtop.domain.model.CalendarSummaryNotificationOption
import jp.co.weltalin.android.yjtop.servicelogger.event.CalendarSummaryNotificationEvents

class CalendarSummaryNotificationSettingFragment(
    private val module: CalendarSummaryNotificationModule = DefaultCalendarSummaryNotificationModule()
) : Fragment() {

    private val notificationSettings: CalendarPreference = module.calendarPreference()
    /**
     * Read once at construction, so every read and write on this screen uses the same key even if
     * the login state changes while the screen is open.
     */
    private val prefKey: String = module.domainRegistry().loginService.getYid2()

    private var host: ActionBarHost? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        host = module.actionBarHost(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view's own lifecycle owner is destroyed rather
            // than when the fragment is, which matches a view that can be recreated while the
            // fragment lives on.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppSurface {
                    // Both options are read straight from the preferences during composition and
                    // are not held in Compose state, so a write alone does not trigger a
                    // recomposition with the new values.
                    val onTheDayOption = CalendarSummaryNotificationOption.of(notificationSettings.getDaySummaryTime(prefKey))
                    val beforeTheDayOption = CalendarSummaryNotificationOption.of(notificationSettings.getBeforeDaySummaryTime(prefKey))

                    OptionSelector(
                        onTheDayOption,
                        beforeTheDayOption,
                        ::onOptionOnTheDayChanged,
                        ::onOptionBeforeTheDayChanged
                    )
                }
            }
        }
    }

    /**
     * A chosen time asks for the alarms to be set again when the screen is left.
     */
    fun onOptionOnTheDayChanged(option: CalendarSummaryNotificationOption) {
        notificationSettings.setDaySummaryTime(option.time, prefKey)
        notificationSettings.setRefreshRequired(true)
        ServiceLogger2.log(CalendarSummaryNotificationEvents.onTheDay(option.timeAsString))
    }

    /**
     * Same steps as the on-the-day handler, but for the before-the-day time and its own log event.
     */
    fun onOptionBeforeTheDayChanged(option: CalendarSummaryNotificationOption) {
        notificationSettings.setBeforeDaySummaryTime(option.time, prefKey)
        notificationSettings.setRefreshRequired(true)
        ServiceLogger2.log(CalendarSummaryNotificationEvents.beforeTheDay(option.timeAsString))
    }

    override fun onDetach() {
        host = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        host?.setTitle(getString(R.string.pref_calendar_index))

        // Registered on the view's lifecycle, so the observer goes away with the view, and a
        // recreated view registers a fresh one instead of stacking duplicates.
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                host?.onSettingsReady()
            }

            override fun onStop(owner: LifecycleOwner) {
                // The context can be null once the fragment is detached, and then the store call
                // is skipped for that stop.
                context?.let { module.settingsStore(it).refreshIfEnabled() }
                super.onStop(owner)
            }
        })
    }
}
