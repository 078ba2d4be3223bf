package jp.co.weltalin.android.yjtop.tutorial

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.preference2.TutorialPreferenceRepository
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.tutorial.TutorialTabEditScreen

/**
 * What the notification request tutorial works with; tests hand in their own.
 */
interface TutorialPreferences {
    fun repository(): TutorialPreferenceRepository
}

class DefaultTutorialPreferences : TutorialPreferences {
    override fun repository(): TutorialPreferenceRepository = DomainRegistry.ensureInstance().preferenceRepositories.tutorial()
}

/**
 * What the tab edit tutorial works with; tests hand in their own.
 */
interface TutorialSettings : TutorialPreferences {
    fun serviceLogger(): ServiceLogger2<TutorialTabEditScreen>
}

class DefaultTutorialSettings : TutorialSettings, TutorialPreferences by DefaultTutorialPreferences() {
    override fun serviceLogger(): ServiceLogger2<TutorialTabEditScreen> = ServiceLoggerImpl(TutorialTabEditScreen())
}
