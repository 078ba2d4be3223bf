/*
 * Shows the bookmark screen for the state that needs recovery and starts the recovery migration
 * from its button. A logged-in user's click logs the click and opens the recovery dialog. A
 * logged-out user is sent to login with request code 7, and a successful return through
 * onActivityResult opens the dialog. Each onResume checks the stored sync status, tells the host
 * to change phase once the status is no longer NEED_RECOVERY, and then labels the button by login
 * state.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.BookmarkYidSyncStatus
import jp.co.weltalin.android.yjtop.domain.repository.preference2.BookmarkPreferenceRepository
import jp.co.weltalin.android.yjtop.favorites.BookmarkPhaseListener
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog.RecoveryMigrationDialog
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.FavoritesScreenModule

class BookmarkPhase3NeedRecoveryFragment : Fragment() {

    companion object {

        @JvmStatic
        fun newInstance(): Fragment {
            return BookmarkPhase3NeedRecoveryFragment()
        }

    }

    @BindView(R.id.migration_button)
    lateinit var button: Button
    private var unbinder: Unbinder? = null

    /**
     * Both values are fetched from DomainRegistry once, when the fragment is constructed.
     */
    private val bookmarkPreferenceRepository: BookmarkPreferenceRepository = DomainRegistry.ensureInstance().run { preferenceRepositories }.bookmark()
    private val loginService: LoginService = DomainRegistry.ensureInstance().loginService

    /**
     * Set only when the host context implements BookmarkPhaseListener; otherwise phase changes are
     * not reported.
     */
    private var listener: BookmarkPhaseListener? = null
    /**
     * Created in onAttach, so getScreenModule and the log calls throw if they are used before
     * attach.
     */
    private lateinit var smartSensor: ServiceLogger<FavoritesScreenModule>

    fun getScreenModule(): FavoritesScreenModule {
        return smartSensor.getModule()
    }

    private fun showRecoveryDialog() {
        // fragmentManager is null when the fragment is not attached, and then no dialog is shown.
        fragmentManager?.let {
            RecoveryMigrationDialog.show(it, "recovery_migration_dialog")
        }
    }

    @OnClick(R.id.migration_button)
    fun onMigrationClick() {
        if (loginService.isLoggedIn) {
            smartSensor.logClick(getScreenModule().clickEvents.recUnregSave())
            showRecoveryDialog()
        } else {
            loginService.startLoginFromFragment(this, 7, null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Reacts only to the result of the login started with code 7, and only when the user is
        // now logged in.
        if (loginService.handleActivityResult(requestCode, 7) && loginService.isLoggedIn) {
            showRecoveryDialog()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is BookmarkPhaseListener) {
            this.listener = context
        }

        smartSensor = ServiceLogger(FavoritesScreenModule())
        smartSensor.apply {
            if (context is ScreenProvider<*>) {
                setParentScreen(context.getScreen())
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_bookmark_recovery_3, container, false)
        unbinder = ButterKnife.bind(this, view)

        return view
    }

    override fun onDestroyView() {
        unbinder?.unbind()

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // True once the stored status has left NEED_RECOVERY, for example after the dialog's
        // migration. The button below is still updated after the listener is told.
        bookmarkPreferenceRepository.getYidSyncStatus().run {
            !isNeedRecovery(this)
        }.let {
            if (it) listener?.onPhaseChanged()
        }

        if (loginService.isLoggedIn) {
            smartSensor.logView(getScreenModule().clickBatches.recUnregBatch())
            button.text = getString(R.string.bookmark_phase_3_recovery_fmt_start_migration, loginService.getUserInfo().displayName)
        } else {
            button.setText(R.string.bookmark_phase_3_recovery_start_migration_logged_out)
        }
    }

    private fun isNeedRecovery(status: BookmarkYidSyncStatus) = status == BookmarkYidSyncStatus.NEED_RECOVERY

}
