/*
 * Hosts the location settings flow in a single container, swapping fragments in response to the
 * listener callbacks it implements. The navigator supplies the root fragment, the service logger
 * and the current-fragment lookup. The root fragment receives the launch extras, which
 * createIntent fills from a source string. The presenter is bound in onCreate and follows onPause
 * and onResume. The toolbar shows titles from the child fragments, and its navigation icon
 * switches between back and close as they report progress.
 */
package jp.co.weltalin.android.yjtop.setting.location.registered

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.location.LocationSettingScreen
import jp.co.weltalin.android.yjtop.setting.location.editor.LocationEditorFragment
import jp.co.weltalin.android.yjtop.setting.location.region.RegionCodeFragment
import jp.co.weltalin.android.yjtop.setting.location.select.LocationMainSelectFragment

import kotlin.jvm.JvmStatic

import jp.co.weltalin.android.yjtop.databinding.LocationRegisteredBinding
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2

class LocationRegisteredActivity :
    BaseActivity(),
    ScreenProvider<LocationSettingScreen>,
    LocationRegisteredFragment.LocationRegisteredListener,
    LocationMainSelectFragment.LocationMainSelectListener,
    LocationEditorFragment.LocationEditorListener,
    RegionCodeFragment.TitleHost {

    /**
     * Only this class can reassign navigator. The presenter is built lazily from it, so a
     * replacement made after that first use does not change the logger.
     */
    var navigator: LocationNavigator = LocationRegisteredNavigator()
        private set

    /**
     * This is first used by bind in onCreate, which fixes the navigator the logger comes from.
     */
    private val presenter: ServiceLogger2<LocationSettingScreen> by lazy {
        navigator.createServiceLogger()
    }

    private lateinit var binding: LocationRegisteredBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LocationRegisteredBinding.inflate(layoutInflater)
        setContentView(binding.root)
        presenter.bind(this)
        // On recreation the fragment manager restores the earlier fragment itself, and replacing
        // it here would discard that state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(
                R.id.container,
                navigator.createRootFragment(intent.extras)
            ).commit()
        }
        setupToolbar(binding.toolbar, true)
        // The listener runs on every layout pass of the toolbar's view tree, so the theme is
        // reapplied each time.
        binding.toolbar.viewTreeObserver.addOnGlobalLayoutListener {
            updateWindowInsets()
        }
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // The current fragment gets a chance to react first. The callback then disables
                // itself before calling the dispatcher, so it does not handle back again. It is
                // enabled again afterwards, so later back presses reach the fragment hook.
                override fun handleOnBackPressed() {
                    val currentFragment = navigator.getCurrentFragment(this@LocationRegisteredActivity)
                    if (currentFragment is LocationSelectListener) {
                        currentFragment.onCloseRequested()
                    }
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        )
    }

    override fun onPause() {
        super.onPause()
        presenter.pause()
    }

    override fun onResume() {
        super.onResume()
        presenter.resume()
        // Each resume also sends a user action log with the screen name "top".
        val registry = DomainRegistry.getInstance()
        registry.getUserActionLogger().send(UserActionLogBuilder(registry).setScreenName("top").build())
    }

    /**
     * This exposes the logger's screen so that attached dialogs that check for ScreenProvider can
     * use it as their parent screen.
     */
    override fun getScreen(): LocationSettingScreen = presenter.screen

    companion object {

        /**
         * Every source is stored as extra_from. Each listed source also sets three flags, while an
         * unknown source gets extra_from only. extra_allow_login_only is false for every listed
         * source.
         */
        @JvmStatic
        fun createIntent(context: Context, from: String): Intent {
            val intent = Intent(context, LocationRegisteredActivity::class.java)
            intent.putExtra("extra_from", from)
            // For example, "toollist" and "zmradar" enable both saving and launching weather.
            // "wth_srch" disables both. The other five listed sources enable saving only.
            when (from) {
                "toollist",
                "zmradar" -> {
                    intent.putExtra("extra_enable_saving", true)
                    intent.putExtra("extra_launch_weather", true)
                    intent.putExtra("extra_allow_login_only", false)
                }
                "wth_srch" -> {
                    intent.putExtra("extra_enable_saving", false)
                    intent.putExtra("extra_launch_weather", false)
                    intent.putExtra("extra_allow_login_only", false)
                }
                "wth_setting" -> {
                    intent.putExtra("extra_enable_saving", true)
                    intent.putExtra("extra_launch_weather", false)
                    intent.putExtra("extra_allow_login_only", false)
                }
                "lifetool" -> {
                    intent.putExtra("extra_enable_saving", true)
                    intent.putExtra("extra_launch_weather", false)
                    intent.putExtra("extra_allow_login_only", false)
                }
                "st_local" -> {
                    intent.putExtra("extra_enable_saving", true)
                    intent.putExtra("extra_launch_weather", false)
                    intent.putExtra("extra_allow_login_only", false)
                }
                "localemg" -> {
                    intent.putExtra("extra_enable_saving", true)
                    intent.putExtra("extra_launch_weather", false)
                    intent.putExtra("extra_allow_login_only", false)
                }
                "setting" -> {
                    intent.putExtra("extra_enable_saving", true)
                    intent.putExtra("extra_launch_weather", false)
                    intent.putExtra("extra_allow_login_only", false)
                }
                else -> {
                }
            }
            return intent
        }
    }

    fun updateWindowInsets() {
        // With a theme applied, the theme styles the toolbar.
        KisekaeSettings.getInstance().applyTo(binding.toolbar)
    }

    /**
     * A refresh request ends the activity instead of reloading its content.
     */
    override fun refresh() {
        finish()
    }

    /**
     * This setter and the three that follow all write the toolbar title in the same way.
     */
    override fun setTitle(title: String) {
        binding.toolbar.setTitle(title)
    }

    override fun setTitle3(title: String) {
        binding.toolbar.setTitle(title)
    }

    override fun setEditorTitle(title: String) {
        binding.toolbar.setTitle(title)
    }

    override fun setTitle4(title: String) {
        binding.toolbar.setTitle(title)
    }

    override fun loadLocations() {
        // This shows the back arrow. saveLocation switches it to the close icon.
        binding.toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.action_bar_ic_back_black_24)
    }

    /**
     * The editor replaces the current fragment and is told it came from "setting", along with the
     * chosen position. The back stack entry lets back return to the previous fragment.
     */
    override fun selectLocation(position: Int) {
        supportFragmentManager.beginTransaction().addToBackStack(null).replace(
            R.id.container,
            LocationEditorFragment.newInstance(Bundle().apply {
                putString("extra_from", "setting")
                putInt("extra_selected_position", position)
            })
        ).commit()
    }

    override fun saveLocation() {
        binding.toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.action_bar_ic_close_black_24)
    }

    override fun close() {
    }

    override fun onSaveCompleted() {
        // After a save, the main-location picker is pushed, and back returns to the fragment
        // before it.
        supportFragmentManager.beginTransaction().addToBackStack(null).replace(
            R.id.container,
            LocationMainSelectFragment.newInstance()
        ).commit()
    }

    override fun onLaunchNotification(isLaunchFromNotification: Boolean) {
        // The activity's launch extras are forwarded unchanged as the region fragment's arguments.
        // The entry's name is the one the region list pops once its location is saved.
        supportFragmentManager.beginTransaction()
            .addToBackStack(if (isLaunchFromNotification) "RegionCodeFragmentParent" else "location")
            .replace(
                R.id.container,
                RegionCodeFragment.newInstance(
                    arguments = intent.extras,
                )
            )
            .commit()
    }
}
