/*
 * Promotion that is showable when the flag's skeleton tab list differs from the stored one.
 * Checking it also saves the new list.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import jp.co.weltalin.android.yjtop.domain.repository.preference2.StreamPreferenceRepository

import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class TabUpdate(domainRegistry: DomainRegistry) : Promotion() {

    private val streamPreferenceRepository: StreamPreferenceRepository = domainRegistry.preferenceRepositories.stream()

    /**
     * The list is saved before returning true, so a second call with the same list returns false.
     * An empty list returns true only when stored tabs existed and were cleared.
     */
    private fun needUpdateSkeleton(newInfo: List<SkeletonTabInfo>): Boolean {
        if (newInfo.isEmpty()) {
            if (streamPreferenceRepository.getSkeletonTabs().isNotEmpty()) {
                streamPreferenceRepository.saveSkeletonTabs(emptyList())
                return true
            }
        } else if (!streamPreferenceRepository.isSkeletonTabsUnchanged(newInfo)) {
            streamPreferenceRepository.saveSkeletonTabs(newInfo)
            return true
        }
        return false
    }

    override fun isShowable(flag: Flag): Boolean = (needUpdateSkeleton(flag.skeletonTabInfoList))
}
