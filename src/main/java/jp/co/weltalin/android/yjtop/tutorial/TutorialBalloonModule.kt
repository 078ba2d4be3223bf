/*
 * Gives TutorialBalloonFragment its presenter, which is built over the balloon view, a service
 * logger on TutorialBalloonLogModule and the tutorial balloon preference repository taken from the
 * app's registry.
 */
package jp.co.weltalin.android.yjtop.tutorial

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.TutorialBalloon
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.TutorialBalloonLogModule

/** The home's tutorial balloon as its presenter drives it. */
interface TutorialBalloonView {
    fun showBalloon()
    fun isBalloonVisible(): Boolean
    fun hideBalloon()
    fun renderBalloon(tutorialBalloon: TutorialBalloon)
}

/** What [TutorialBalloonFragment] works with: one presenter for its view. */
interface TutorialBalloonModule {
    fun presenter(): TutorialBalloonPresenter
}

class DefaultTutorialBalloonModule(view: TutorialBalloonView) : TutorialBalloonModule {
    /**
     * Lazy: the presenter and its registry lookup are made on the first presenter() call, and that
     * same instance is returned on every later call.
     */
    private val presenter by lazy {
        TutorialBalloonPresenter(
            view, ServiceLogger(TutorialBalloonLogModule()), DomainRegistry.getInstance().preferenceRepositories.tutorialBalloon()
        )
    }

    override fun presenter() = presenter
}
