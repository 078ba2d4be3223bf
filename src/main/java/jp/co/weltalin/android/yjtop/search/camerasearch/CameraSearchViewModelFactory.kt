/*
 * Declares what the camera search screen needs: its shared view model, a logger, the screen size
 * service, a camera session, API access and the theme settings. The default implementation takes
 * each of these from the domain registry, from the theme settings singleton, or from a new object.
 * The view model comes from a ViewModelProvider scoped to the given activity, so all callers that
 * pass the same activity get one instance.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.search.CameraSearchScreen

/** What the camera search screen, its fragments and dialogs are made of. */
interface CameraSearchViewModelFactory {

    /** The activity's view model, shared by its fragments. */
    fun createViewModel(activity: FragmentActivity?): CameraSearchViewModel

    fun serviceLogger(): ServiceLogger2<CameraSearchScreen>

    fun createScreenSizeService(): ScreenSizeService

    fun createCameraSession(context: Context): CameraSession

    fun apiRepository(): ApiRepository

    fun kisekaeSettings(): KisekaeSettings
}

class DefaultCameraSearchViewModelFactory : CameraSearchViewModelFactory {

    /**
     * requireNotNull throws IllegalArgumentException when the activity is null, for example when a
     * fragment asks before it is attached. The provider keeps one view model per activity, so the
     * factory only builds it on the first call.
     */
    override fun createViewModel(activity: FragmentActivity?): CameraSearchViewModel =
        ViewModelProvider(requireNotNull(activity), CameraSearchViewModel.ViewModelFactory(DomainRegistry.getInstance()))
            .get(CameraSearchViewModel::class.java)

    /**
     * Each call builds a new logger around a new screen object, so a caller that needs the same
     * logger across events has to keep it.
     */
    override fun serviceLogger(): ServiceLogger2<CameraSearchScreen> = ServiceLoggerImpl(CameraSearchScreen())

    override fun createScreenSizeService() = DomainRegistry.getInstance().screenSizeService

    override fun createCameraSession(context: Context) = CameraSession(context)

    override fun apiRepository() = DomainRegistry.getInstance().apiRepository

    override fun kisekaeSettings() = KisekaeSettings.getInstance()
}
