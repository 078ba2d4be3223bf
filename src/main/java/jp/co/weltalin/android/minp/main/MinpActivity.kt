/*
 * Hosts one mini program: onCreate asks the presenter to load it by the intent's id, and the
 * presenter then drives the content container through showLoading, showWebView and showError, each
 * of which replaces the fragment in R.id.container_contents. miniProgramInfo is the shared state
 * that enables the header menu, the settings and version screens and the package load after
 * permissions; it is saved and restored when the activity is recreated. Lifecycle callbacks also
 * run the smart sensor session and schedule or cancel package deletion through
 * MinpDeletePackageWorker. A key-value map backs the DataCallback methods and keeps values across
 * fragment replacements.
 */
package jp.co.weltalin.android.minp.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import jp.co.weltalin.android.minp.R
import jp.co.weltalin.android.minp.bridge.model.entity.PackageEntity
import jp.co.weltalin.android.minp.bridge.webview.MinpFragment
import jp.co.weltalin.android.minp.dialog.MinpAlertDialogFragment
import jp.co.weltalin.android.minp.dialog.MinpMenuBottomSheetFragment
import jp.co.weltalin.android.minp.model.MiniProgramInfo
import jp.co.weltalin.android.minp.setting.SettingActivity
import jp.co.weltalin.android.minp.setting.VersionInfoActivity
import jp.co.weltalin.android.minp.smartsensor.screen.SensorHost
import jp.co.weltalin.android.minp.smartsensor.screen.page.SmartScreen
import jp.co.weltalin.android.minp.smartsensor.sensor.SmartSensor
import jp.co.weltalin.android.minp.smartsensor.sensor.SmartSensorHelper
import jp.co.weltalin.android.minp.worker.MinpDeletePackageWorker
import java.io.IOException

internal open class MinpActivity : AppCompatActivity(), MinpActivityContract.View,
    MinpMenuBottomSheetFragment.MenuCallback, MinpAlertDialogFragment.DialogCallback,
    MinpLoadingFragment.Callback, MinpErrorFragment.RetryListener, SensorHost<SmartScreen>,
    MinpFragment.DataCallback, MinpFragment.TitleCallback {

    /**
     * Read only on the first access of presenter or smartSensor, and onCreate reaches smartSensor
     * through attach.
     */
    var presenterFactory: PresenterFactory = DefaultPresenterFactory()
        private set
    private val presenter: MinpActivityContract.Presenter by lazy {
        presenterFactory.createPresenter(this, this)
    }
    private val smartSensor: SmartSensor<SmartScreen> by lazy { presenterFactory.createSmartSensor(this) }
    /**
     * Throws IllegalArgumentException on first access if the intent has no id; onStart and
     * onDestroy read it as well as load.
     */
    protected val miniProgramId: String by lazy {
        intent.getStringExtra(ARG_ID) ?: throw IllegalArgumentException()
    }
    protected val fr: String? by lazy { intent.getStringExtra(ARG_FR) }
    /**
     * Read only in showWebView, so a missing query fails only when the web view is about to be
     * shown.
     */
    private val query: String by lazy {
        intent.getStringExtra(ARG_QUERY) ?: throw IllegalArgumentException()
    }
    private val isDebug: Boolean by lazy { intent.getBooleanExtra(ARG_IS_DEBUG, false) }
    private var miniProgramInfo: MiniProgramInfo? = null
    /**
     * Set in onStop to whether the loading fragment was the current content; onStart and the
     * header menu listener both read it.
     */
    private var loadingShown = false
    /**
     * Values for the DataCallback methods; getData cannot tell a missing key from a stored null.
     */
    private val extras = mutableMapOf<String, Any?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        SmartSensorHelper.initialize(this, false)

        smartSensor.attach(this)

        setContentView(R.layout.minp_activity_main)
        setUpHeader()

        // On recreation the content is rebuilt in onRestoreInstanceState instead, so load runs
        // only on a fresh start.
        if (savedInstanceState == null) {
            load()
        }
    }

    override fun onStart() {
        super.onStart()

        // Loading can't continue after the activity was stopped while it was shown.
        if (loadingShown) {
            showError(IllegalStateException())
            MinpDeletePackageWorker.enqueueNow(miniProgramId)
        }

        // Cancels pending deletion work for this id, such as the delayed work enqueued by
        // onDestroy.
        MinpDeletePackageWorker.cancelWork(miniProgramId)
    }

    override fun onResume() {
        super.onResume()

        // Every resume restarts the sensor session and reports a view.
        smartSensor.resume()
        smartSensor.startSession()
        smartSensor.sendView()
    }

    override fun onPause() {
        super.onPause()

        smartSensor.pause()
    }

    override fun onStop() {
        super.onStop()

        presenter.stop()
        // Recorded after the presenter is stopped so that the next onStart can tell a load that
        // was cut off.
        loadingShown = supportFragmentManager.findFragmentById(R.id.container_contents) is MinpLoadingFragment
    }

    override fun onDestroy() {
        super.onDestroy()

        // Delayed, so that a later onStart for the same id can cancel it with cancelWork.
        MinpDeletePackageWorker.enqueueDelayed(miniProgramId)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // The restored info decides the path: with it the screen restarts at loading; without it
        // (load never reached showLoading, or onRetry cleared it) an error is shown.
        miniProgramInfo = savedInstanceState?.getSerializable(ARG_INFO) as? MiniProgramInfo

        if (miniProgramInfo != null) {
            // Click listeners are not part of saved view state, so the menu listener from
            // showLoading is set again here.
            findViewById<ImageView>(R.id.imageview_header_item)
                .setOnClickListener {
                    if (loadingShown) return@setOnClickListener
                    MinpMenuBottomSheetFragment().showInActivity(this)
                }

            // Removes every restored fragment, including any outside the content container,
            // synchronously before the new content is committed.
            for (f in supportFragmentManager.fragments) {
                supportFragmentManager.beginTransaction().apply { remove(f) }.commitNow()
            }

            // The !! holds because the value was checked just above and only this method has
            // changed it since.
            showLoading(miniProgramInfo!!)
        } else {
            for (f in supportFragmentManager.fragments) {
                supportFragmentManager.beginTransaction().apply { remove(f) }.commitNow()
            }

            showError(IllegalStateException())
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(ARG_INFO, miniProgramInfo)
    }

    private fun setUpHeader() {
        findViewById<ImageView>(R.id.imageview_header_arrow).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.imageview_header_close).setOnClickListener {
            finish()
        }
        supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            // The arrow shows only while the back stack has entries; when a MinpFragment comes to
            // the top, it receives its show event and its pageTitle goes into the header. apply
            // returns the FragmentManager, so the trailing let turns it into Unit for the
            // listener's return type.
            override fun onBackStackChanged() = supportFragmentManager.apply {
                if (backStackEntryCount > 0) {
                    findViewById<ImageView>(R.id.imageview_header_arrow).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.imageview_header_arrow).visibility = View.GONE
                }

                findFragmentById(R.id.container_contents)?.let { it as? MinpFragment }?.let { f ->
                    f.dispatchShowEvent()
                    findViewById<TextView>(R.id.textview_header).text = f.pageTitle
                }
            }.let { Unit }
        })
    }

    /**
     * Called from onCreate only on a fresh start; it is open, so a subclass can override it.
     */
    open fun load() {
        presenter.load(miniProgramId, isDebug)
    }

    override fun showLoading(info: MiniProgramInfo) {
        // Stored first so that the menu, onPermissionsFinished and onSaveInstanceState can use it.
        miniProgramInfo = info

        findViewById<ImageView>(R.id.imageview_header_item)
            .setOnClickListener {
                if (loadingShown) return@setOnClickListener
                MinpMenuBottomSheetFragment().showInActivity(this)
            }

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container_contents, MinpLoadingFragment.newInstance(miniProgramId, fr, info))
            .also { it.commit() }
    }

    /**
     * Does not change miniProgramInfo; the info set by showLoading stays in force.
     */
    override fun showWebView(entity: PackageEntity, info: MiniProgramInfo) {
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.container_contents,
                MinpFragment.newInstance(
                    info,
                    entity.url,
                    entity.baseUrl,
                    query
                )
            )
            .also(FragmentTransaction::commit)
    }

    override fun showError(throwable: Throwable) {
        // The header takes the program's title only when info is known; otherwise it is left as it
        // was.
        miniProgramInfo?.let { findViewById<TextView>(R.id.textview_header).text = it.metadata.title }

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container_contents, MinpErrorFragment.newInstance(throwable is IOException))
            .also { it.commit() }
    }

    override fun getScreen(): SmartScreen = smartSensor.screen

    override fun updateTitle(title: String) {
        findViewById<TextView>(R.id.textview_header).text = title
    }

    override fun setData(key: String, value: Any?) {
        extras[key] = value
    }

    /**
     * A stored null falls back as well: after setData("k", null), getData("k", 5) returns 5.
     */
    override fun getData(key: String, defaultValue: Any?) = extras[key] ?: defaultValue

    override fun removeData(key: String) {
        extras.remove(key)
    }

    override fun clearAllData() {
        extras.clear()
    }

    override fun onMenuSelected(menu: MinpMenuBottomSheetFragment.Menu) {
        when (menu) {
            // Both screens need the info, so taps before showLoading do nothing; other menu items
            // are ignored.
            MinpMenuBottomSheetFragment.Menu.SETTING -> miniProgramInfo?.let {
                startActivity(SettingActivity.createIntent(this, miniProgramId, it))
            }
            MinpMenuBottomSheetFragment.Menu.VERSION -> miniProgramInfo?.let {
                startActivity(VersionInfoActivity.createIntent(this, it))
            }
            else -> {
            }
        }
    }

    override fun onRetry() {
        // Cleared before reloading so that a recreation before the next showLoading restores to
        // the error screen rather than to stale info.
        miniProgramInfo = null
        presenter.load(miniProgramId, isDebug)
    }

    override fun onPositiveClick(id: String) {
        when (id) {
            "map_permission_error_dialog" -> miniProgramInfo?.let {
                startActivity(
                    SettingActivity.createIntent(this, miniProgramId, it)
                )
            }
            else -> {
            }
        }
    }

    override fun onNegativeClick(id: String) {
    }

    override fun onCancel(id: String) {
    }

    /**
     * Continues to the package load only when showLoading has stored info; otherwise it shows the
     * non-retryable error.
     */
    override fun onPermissionsFinished() {
        miniProgramInfo?.let {
            presenter.loadPackage(miniProgramId, it)
        } ?: showError(IllegalStateException())
    }

    companion object {
        /**
         * Builds the intent whose extras the lazy properties read; fr may be null, while id and
         * query are required by those properties.
         */
        @JvmStatic fun createIntent(context: Context, id: String, fr: String?, query: String, isDebug: Boolean) =
            Intent(context, MinpActivity::class.java).apply {
                putExtra(ARG_ID, id)
                putExtra(ARG_FR, fr)
                putExtra(ARG_QUERY, query)
                putExtra(ARG_IS_DEBUG, isDebug)
            }

        private const val ARG_ID = "arg_id"
        /**
         * Used only for the saved-state bundle, never for the intent.
         */
        private const val ARG_INFO = "arg_info"
        private const val ARG_FR = "arg_fr"
        private const val ARG_QUERY = "arg_query"
        private const val ARG_IS_DEBUG = "arg_is_debug"
    }

}
