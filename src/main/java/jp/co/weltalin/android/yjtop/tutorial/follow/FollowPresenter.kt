/*
 * Gives the follow tutorial its screen logger on FollowScreen and the tutorial preference
 * repository from the app's registry.
 */
package jp.co.weltalin.android.yjtop.tutorial.follow

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.preference2.TutorialPreferenceRepository
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.tutorial.FollowScreen

/**
 * What the follow tutorial works with; tests hand in their own.
 */
interface FollowPresenter {
    fun createServiceLogger(): ServiceLogger2<FollowScreen>
    fun tutorialPreferences(): TutorialPreferenceRepository
}

class FollowPresenterImpl : FollowPresenter {
    /**
     * Each call makes a new logger, so a caller that needs one logger throughout must keep the one
     * it gets.
     */
    override fun createServiceLogger(): ServiceLogger2<FollowScreen> = ServiceLoggerImpl(FollowScreen())

    override fun tutorialPreferences(): TutorialPreferenceRepository =
        DomainRegistry.ensureInstance().preferenceRepositories.tutorial()
}
