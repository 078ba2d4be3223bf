package jp.co.weltalin.android.yjtop.domain.model.flag

import preference.StreamPreferenceRepository

import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class TabUpdate(domainRegistry: DomainRegistry) : Promotion() {

    private val streamPreferenceRepository: StreamPreferenceRepository = domainRegistry.repositories().streamPreferenceRepository

    /**
     * Syncs stored skeleton tabs with newInfo; returns true only when the store was rewritten.
     */
    private fun needUpdateSkeleton(newInfo: List<SkeletonTabInfo>): Boolean {
        // Empty newInfo clears the stored tabs; an already empty store means no update.
        if (newInfo.isEmpty()) {
            if (streamPreferenceRepository.skeletonTabs.isNotEmpty()) {
                streamPreferenceRepository.saveSkeletonTabs(emptyList())
                return true
            }
        } else if (!streamPreferenceRepository.isSkeletonTabsUpToDate(newInfo)) {
            streamPreferenceRepository.saveSkeletonTabs(newInfo)
            return true
        }
        return false
    }

    /**
     * Not a pure check: it may overwrite the stored skeleton tabs.
     */
    override fun isShowable(flag: Flag): Boolean = (needUpdateSkeleton(flag.skeletonTabInfoList))
}
