/*
 * Shows a three-page auto-looping tutorial carousel with a close button over a full-screen
 * container that consumes touches. onAttach creates the service logger through pagerBinder and,
 * when the host is a ModuleOwner, gives it the host's logger context. onResume and the close
 * button both depend on that logger, so onAttach must run first. A close tap is logged and then
 * forwarded to the activity if it is a TutorialHost. The view binding lives only between
 * onViewCreated and onDestroyView.
 */
package jp.co.weltalin.android.yjtop.weather

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import databinding.FragmentWeatherRadarTutorialBinding
import databinding.ItemWeatherRadarTutorialBinding
import device.DeviceHelper
import jp.co.weltalin.android.yjtop.common.ui.carousel.AutoLoopViewPager
import jp.co.weltalin.android.yjtop.common.ui.carousel.CirclePageIndicator
import logger.ServiceLogger
import logmodule.WeatherRadarLogModule
import module.ModuleOwner
import tutorial.TutorialHighlighter

class WeatherRadarTutorialFragment : Fragment(2131493053) {

    companion object Factory {
        fun create() : WeatherRadarTutorialFragment {
            return WeatherRadarTutorialFragment()
        }
    }

    /**
     * lateinit and assigned in onAttach. Reading it, or reading logModule, before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var serviceLoggerModule: ServiceLogger<WeatherRadarLogModule>
    val logModule: WeatherRadarLogModule
            get() = serviceLoggerModule.module

    /**
     * Supplies the logger and picks the pager and indicator out of the binding. A
     * DefaultTutorialPagerBinder is always used.
     */
    private var pagerBinder : TutorialPagerBinder = DefaultTutorialPagerBinder()
    private var binding: FragmentWeatherRadarTutorialBinding? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val activity = context
        serviceLoggerModule = pagerBinder.createServiceLogger()

        if (activity is ModuleOwner) {
            serviceLoggerModule.setLoggerContext(activity.getLoggerContext())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes. onAttach still runs again for the new
        // activity and reassigns the logger.
        retainInstance = true
    }

    override fun onDestroyView() {
        // Dropping the binding keeps the fragment from holding the destroyed view.
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        serviceLoggerModule.logView(logModule.viewLinks().screen())
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The touch listener returns true, so it consumes every touch on the container and none
        // reach the views beneath the tutorial.
        binding = FragmentWeatherRadarTutorialBinding.bind(view).also { b: FragmentWeatherRadarTutorialBinding ->
            b.tutorialContainer.setOnTouchListener { _, _ ->
                // 何もしない
                true
            }

            b.closeButton.setOnClickListener {
                serviceLoggerModule.logTap(logModule.clickLinks().close())

                val activity = context
                // The close request is forwarded only when the current context is a TutorialHost.
                // Otherwise the tap is just logged.
                if (activity is TutorialHost) {
                    activity.onTutorialClose(this@WeatherRadarTutorialFragment)
                }
            }

            val pager: AutoLoopViewPager = pagerBinder.getPager(b)
            val indicator: CirclePageIndicator = pagerBinder.getIndicator(b)
            // Pages are built on demand by createView. The page count of 3 matches the three cases
            // in inflatePageImage.
            pager
                    .setCurrentPage(0)
                    .setScrollDuration(500)
                    .setLoopEnabled(true)
                    .setIndicator(indicator)
                    .setPageProvider(object : AutoLoopViewPager.PageItemProvider{
                        override fun onPageSelected(position: Int) {
                            // 何もしない
                        }

                        override fun onPageClicked(position: Int) {
                            // 何もしない
                        }

                        override fun createView(position: Int): View? {
                            return inflatePageImage(position)
                        }
                    })
                    .setPageCount(3)

            if (!DeviceHelper.isDarkThemeOverridden()) {
                TutorialHighlighter.getInstance().highlight(b.getRoot())
            }
        }
    }

    /**
     * Returns null while detached. Positions 0 and 1 get their own images, and any other position
     * gets the third image.
     */
    private fun inflatePageImage(position: Int) : ImageView? {
        val context = context
        return if (context == null) {
            null
        } else {
            ItemWeatherRadarTutorialBinding.inflate(layoutInflater).getRoot().also {
                it.setImageResource(when (position) {
                    0 -> 2131232109
                    1 -> 2131232110
                    else -> 2131232111
                })
            }
        }
    }
}
