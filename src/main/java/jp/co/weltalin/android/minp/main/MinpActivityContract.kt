package jp.co.weltalin.android.minp.main

import android.content.Context
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import jp.co.weltalin.android.minp.MinpApp
import jp.co.weltalin.android.minp.MinpService
import jp.co.weltalin.android.minp.bridge.model.entity.PackageEntity
import jp.co.weltalin.android.minp.model.MiniProgramInfo
import jp.co.weltalin.android.minp.preference.MinpPreference
import jp.co.weltalin.android.minp.smartsensor.screen.page.SmartScreen
import jp.co.weltalin.android.minp.smartsensor.sensor.SmartSensor

/**
 * The mini-program screen: first the program's information is fetched (then the loading screen
 * asks for permissions), then its package is loaded and shown in the web view.
 */
interface MinpActivityContract {
    interface View {
        fun showLoading(info: MiniProgramInfo)
        fun showWebView(entity: PackageEntity, info: MiniProgramInfo)
        fun showError(throwable: Throwable)
    }

    interface Presenter {
        fun load(miniProgramId: String, isDebug: Boolean)
        fun loadPackage(miniProgramId: String, info: MiniProgramInfo)
        fun stop()
    }
}

/**
 * Runs the service's work off the main thread and tells the view on it.
 */
class MinpActivityPresenter(
    private val view: MinpActivityContract.View,
    private val service: MinpService
) : MinpActivityContract.Presenter {

    private val disposables = CompositeDisposable()

    override fun load(miniProgramId: String, isDebug: Boolean) {
        disposables.add(
            service.fetchMiniProgramInfo(miniProgramId, isDebug)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showLoading, view::showError)
        )
    }

    override fun loadPackage(miniProgramId: String, info: MiniProgramInfo) {
        disposables.add(
            service.loadPackage(miniProgramId, info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view.showWebView(it, info) }, view::showError)
        )
    }

    override fun stop() {
        disposables.clear()
    }
}

/**
 * Makes the mini-program screen's presenter and smart sensor; tests may hand in another.
 */
interface PresenterFactory {
    fun createPresenter(context: Context, view: MinpActivityContract.View): MinpActivityContract.Presenter
    fun createSmartSensor(context: Context): SmartSensor<SmartScreen>
}

class DefaultPresenterFactory : PresenterFactory {
    override fun createPresenter(context: Context, view: MinpActivityContract.View): MinpActivityContract.Presenter =
        MinpActivityPresenter(view, MinpService(context, MinpApp.getInstance()))

    override fun createSmartSensor(context: Context) = SmartSensor("minp", ::SmartScreen)
}

/**
 * Makes the permission preference of a mini program; tests may hand in another.
 */
interface PreferenceFactory {
    fun create(context: Context, miniProgramId: String): MinpPreference
}

class DefaultPreferenceFactory : PreferenceFactory {
    override fun create(context: Context, miniProgramId: String) = MinpPreference(context, miniProgramId)
}
