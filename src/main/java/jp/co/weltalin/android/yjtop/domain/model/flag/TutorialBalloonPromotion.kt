/*
 * Picks a tutorial balloon for today's day since install. Callers fill tutorialBalloons, and
 * getTutorialBalloon returns the first entry whose stepDay matches and that has been shown fewer
 * than three times.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import jp.co.weltalin.android.yjtop.domain.repository.preference2.TutorialBalloonPreferenceRepository

import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService

import jp.co.weltalin.android.yjtop.domain.model.TutorialBalloon

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.util.PackageInfoManager

class TutorialBalloonPromotion(
        domainRegistry: DomainRegistry,
        private val timestamp: TutorialBalloonTimestamp = TutorialBalloonTimestamp()
) : Promotion() {
    private val screenSizeService: ScreenSizeService = domainRegistry.screenSizeService
    private val tutorialBalloonPreferenceRepository: TutorialBalloonPreferenceRepository = domainRegistry.preferenceRepositories.tutorialBalloon()
    /**
     * Computed once at construction, so it stays fixed for the object's lifetime. With no positive
     * install time it is null, and then only a balloon whose stepDay equals null can match.
     */
    private val stepDay = PackageInfoManager(domainRegistry.appContext).firstInstallTime.let { firstBootTime ->
        if (firstBootTime > 0) timestamp.stepDay(firstBootTime) else null
    }

    var tutorialBalloons: List<TutorialBalloon>? = null

    override fun isShowable(flag: Flag) = isShowable()

    fun isShowable() = getTutorialBalloon() != null

    private fun getShowCounts() = tutorialBalloonPreferenceRepository.showCounts

    fun clear() {
        tutorialBalloons = null
    }

    fun getTutorialBalloon(): TutorialBalloon? {
        // Tablets never get a balloon.
        if (screenSizeService.isTablet) return null
        // Show counts are keyed by the balloon's hashCode, so a balloon with no stored count is
        // treated as shown zero times.
        return tutorialBalloons?.find {
            // 表示回数が3回未満のもの
            it.stepDay == stepDay && (getShowCounts()[it.hashCode()] ?: 0) < 3
        }
    }

}
