/*
 * Hosts the others screen. onCreate inflates the layout and binds the service logger. It adds the
 * module's main fragment only on a fresh start, so a restored one is not duplicated, then sets up
 * the toolbar and a back handler. showLicense layers a license page into a second container, and
 * back removes that page before normal back handling runs. onResume restyles the header and
 * toolbar, resumes the logger and sends a screen-view log, while onPause pauses the logger.
 * requestLogin and onActivityResult use the LoginService taken in onCreate, so they need onCreate
 * to have run.
 */
package jp.co.weltalin.android.yjtop.others

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.databinding.ActivityOthersBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder
import jp.co.weltalin.android.yjtop.servicelogger.screen.others.OthersScreen
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2

class OthersActivity : BaseActivity(), OthersTopTabContract.SingleSource, ScreenProvider<OthersScreen> {

    /**
     * Supplies the logger, the main fragment and the LoginService; the logger is built from it
     * lazily on first read, which is presenter.bind in onCreate.
     */
    private var presenterProvider: OthersModule = DefaultOthersModule()
    private val presenter: ServiceLogger2<OthersScreen> by lazy { presenterProvider.createServiceLogger() }

    private lateinit var binding: ActivityOthersBinding

    private lateinit var loginService: LoginService

    /**
     * Reads through the lazy logger, so a call made before onCreate creates the logger here.
     */
    override fun getScreen(): OthersScreen = presenter.screen

    private fun clearHeaderImage() {
        binding.headerImage.setImageDrawable(null)
    }
    private fun applyToolbarStyle() {
        val toolbar = binding.toolbar
        toolbar.setBackgroundResource(2131230976)
        toolbar.setTitleTextColor(ContextCompat.getColor(toolbar.context, R.color.White))
        toolbar.setNavigationIcon(R.drawable.ico_arrow_left_white)
        setupToolbar(toolbar, true)
    }

    /**
     * When the kisekae settings apply, the header is cleared and then styled together with the
     * toolbar; otherwise the fixed toolbar style is set. In both branches the header drawable is
     * cleared.
     */
    private fun updateLoginState() {
        val kisekaeSettings = KisekaeSettings.getInstance()
        if (kisekaeSettings.shouldApply()) {
            clearHeaderImage()
            kisekaeSettings.applyTo(binding.headerImage).applyTo(binding.toolbar)
        } else {
            applyToolbarStyle()
            clearHeaderImage()
        }
    }


    companion object {
        @JvmStatic
        fun createIntent(context: Context) = Intent(context, OthersActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityOthersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        presenter.bind(this)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment, presenterProvider.createFragment())
                .commit()
        }

        loginService = presenterProvider.getLoginService()


        setupToolbar()

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (hasLicenseFragment()) {
                    dismissLicense()
                    return
                }
                // Disabling before re-dispatching stops this callback from catching the same press
                // again, so the next handler or the default finish runs; nothing shown re-enables
                // it.
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
        })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Zero for both animations suppresses the transition when the activity receives a new
        // intent.
        overridePendingTransition(0, 0)
    }

    override fun onPause() {
        super.onPause()
        presenter.pause()
    }

    override fun onResume() {
        super.onResume()
        // Inside apply, this is the DomainRegistry, so the log builder receives the container rather
        // than the activity.
        DomainRegistry.ensureInstance().apply {
            updateLoginState()

            presenter.resume()
            getUserActionLogger().send(UserActionLogBuilder(this).setScreenName("other").build())
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        // Up goes through the back dispatcher, so it closes a shown license first, just as back
        // does.
        return false
    }

    override fun requestLogin() {
        loginService.startLogin(this, 10, null)
    }

    @Deprecated(message = "Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        loginService.handleActivityResult(requestCode, 10)

    }

    override fun showLicense() {
        // Guards against stacking a second license fragment on repeated calls.
        if (hasLicenseFragment()) {
            return
        }

        showLicenseFragment()

        updateTitle(R.string.others_license_title)
        updateLoginState()
    }

    private fun setupToolbar() {
        this.setupToolbar(binding.toolbar, true)
    }

    /** Shows [titleId] in the toolbar, which keeps it when it is set up as the action bar again. */
    private fun updateTitle(titleId: Int) {
        supportActionBar?.setTitle(titleId)
    }

    private fun hasLicenseFragment(): Boolean {
        // Looks the fragment up by container id, so a license fragment restored by the fragment
        // manager also counts as shown.
        return supportFragmentManager.findFragmentById(R.id.fragment_copyright) != null
    }

    private fun showLicenseFragment() {
        // Added to its own container, so the main fragment stays underneath; it is not put on the
        // back stack, which is why the back callback removes it explicitly.
        supportFragmentManager.beginTransaction().add(R.id.fragment_copyright, LicenseFragment()).commit()
    }

    private fun dismissLicense() {
        removeLicenseFragment()

        updateTitle(R.string.others_title)
    }

    private fun removeLicenseFragment() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_copyright)
        // findFragmentById gives null when no license is shown, and in that case nothing is
        // committed.
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }
}
