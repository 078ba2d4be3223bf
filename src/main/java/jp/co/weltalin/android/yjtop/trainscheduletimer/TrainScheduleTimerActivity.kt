/*
 * Hosts the train schedule timer screens as fragments in a single container and switches between
 * them when fragments call the navigator methods. Each forward move removes the current fragment
 * and adds the next one in a single back-stack transaction, so pressing back reverses it.
 * Returning to the timer list clears the whole stack. Login is started with request code 1, and a
 * result that leaves the user logged in lets the router proceed. The router and login service come
 * from the presenter in onCreate, so both must exist before any callback uses them.
 */
package jp.co.weltalin.android.yjtop.trainscheduletimer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.assist.AssistLogScreen
import jp.co.weltalin.android.yjtop.assist.AssistLogger
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider

/**
 * Container activity for Train Schedule Timer screens.
 */
class TrainScheduleTimerActivity : BaseActivity(), TrainScheduleTimerNavigator, ScreenProvider<AssistLogScreen> {

    private lateinit var router: AssistRouter

    private lateinit var loginService: LoginService

    private var presenter: TrainScheduleTimerPresenter = TrainScheduleTimerPresenterImpl()

    private val fallbackView: AssistLogScreen = AssistLogScreen()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        router = presenter.createRouter(this)
        loginService = presenter.createLoginService()

        setContentView(R.layout.activity_train_schedule_timer)
        // On recreation the fragment manager restores the existing fragment, so the first screen
        // is added only on a fresh start to avoid a second copy in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.train_schedule_timer_container, MyTrainScheduleTimerFragment(), "MyTrainScheduleTimerFragment")
                .commit()
        }

        // System back presses take the same path as onBackRequested, so hardware back and
        // in-screen back behave alike.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                popOrFinish()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loginService.handleActivityResult(requestCode, 1)
        // Request code 1 matches the code that onLoginRequired passes to startLogin, and other
        // results are ignored here.
        if (requestCode == 1) {
            if (loginService.isLoggedIn) {
                router.proceed()
            }
        }
    }

    /**
     * Fragments hosted here read this as the logger for their composed screens, and it logs
     * against the same screen object that getScreen returns.
     */
    val controller = AssistLogger(fallbackView)

    override fun getScreen(): AssistLogScreen = fallbackView

    override fun onBackRequested() {
        popOrFinish()
    }

    override fun onStationSelected(stationCode: String, stationName: String) {
        showSearchDirection(stationCode, stationName)
    }

    override fun onLoginRequired() {
        loginService.startLogin(this, 1, null)
    }

    override fun openSearchStation() {
        showSearchStation()
    }

    override fun openMyTrainScheduleTimer() {
        showMyTrainScheduleTimer()
    }

    private fun showSearchDirection(stationCode: String, stationName: String) {
        supportFragmentManager.beginTransaction()
            .apply {
                // Removing the current fragment and adding the next in one back-stack transaction
                // lets a single pop undo both, which brings the previous screen back.
                supportFragmentManager.findFragmentById(R.id.train_schedule_timer_container)?.let {
                    remove(it)
                }
            }
            .add(R.id.train_schedule_timer_container, TrainScheduleTimerSearchDirectionFragment().apply {
                arguments = bundleOf("station_code" to stationCode, "station_name" to stationName)
            }, "TrainScheduleTimerSearchDirectionFragment")
            .addToBackStack(null)
            .commit()
    }

    private fun showSearchStation() {
        supportFragmentManager.beginTransaction()
            .apply {
                supportFragmentManager.findFragmentById(R.id.train_schedule_timer_container)?.let {
                    remove(it)
                }
            }
            .add(R.id.train_schedule_timer_container, TrainScheduleTimerSearchStationFragment(), "TrainScheduleTimerSearchStationFragment")
            .addToBackStack(null)
            .commit()
    }

    private fun showMyTrainScheduleTimer() {
        // A null name with the inclusive flag pops every back-stack entry at once and leaves the
        // first fragment in the container before it is swapped for a fresh one.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // This transaction is not added to the back stack, so the next back press finds zero
        // entries and finishes the activity.
        supportFragmentManager.beginTransaction()
            .apply {
                supportFragmentManager.findFragmentById(R.id.train_schedule_timer_container)?.let {
                    remove(it)
                }
            }
            .add(R.id.train_schedule_timer_container, MyTrainScheduleTimerFragment())
            .commit()
    }

    private fun popOrFinish() {
        // Example: from the timer list, opening station search and then choosing a station leaves
        // 2 entries. Back pops to station search, back again returns to the list, and a third back
        // finishes.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(activity: Activity, from: String): Intent {
            return Intent(activity, TrainScheduleTimerActivity::class.java)
                .putExtra("TrainScheduleTimerActivityFrom", from)
        }
    }
}
