/*
 * Decides whether a promo balloon from the establish repository should be shown. A fetched balloon
 * first has its id and view counts stored in the browser preferences. It is then returned, and a
 * show is recorded, only if the preferences do not mark it closed.
 */
package jp.co.weltalin.android.yjtop.domain.browser.w2a

import jp.co.weltalin.android.yjtop.domain.repository.preference2.BrowserPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.DebugPreference

import jp.co.weltalin.android.yjtop.domain.model.W2APromoBalloon
import jp.co.weltalin.android.yjtop.domain.repository.w2a.W2AEstablishRepository

class GetW2APromoBalloonUseCase(
    private val w2aEstablishRepository: W2AEstablishRepository,
    private val browserPreferenceRepository: BrowserPreferenceRepository,
    private val debugPreferenceRepository: DebugPreference
) {

    private suspend fun fetchPromoBalloon(): W2APromoBalloon? {
        return w2aEstablishRepository.getPromoBalloon()
    }

    /**
     * A null fetch ends here as null, with no preference writes at all.
     */
    suspend operator fun invoke(): W2APromoBalloon? =
        fetchPromoBalloon()
            ?.let { promoBalloon ->

                with(browserPreferenceRepository) {

                    // This runs before the closed check, so counts are stored even when the
                    // balloon ends up hidden.
                    saveViewCounts(id = promoBalloon.id, viewCounts = promoBalloon.viewCounts)

                    if (!isPromoBalloonClosed()) {
                        recordPromoBalloonShown()
                        promoBalloon
                    } else {
                        null
                    }
                }
            }

}
