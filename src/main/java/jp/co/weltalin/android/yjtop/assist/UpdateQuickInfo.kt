/*
 * Refreshes the quick info repository with the location's jis, the caller's refresh flag as the
 * positional second argument, and whether TransitRegistrationAutoFetchBucket.TEST is active.
 */
package jp.co.weltalin.android.yjtop.assist

import jp.co.weltalin.android.yjtop.domain.bucket.TransitRegistrationAutoFetchBucket

internal suspend fun AssistViewModel.updateQuickInfo(refresh: Boolean) {
    quickInfoRepository.refresh(
        localjis = locationService.jis,
        refresh,
        bucketService.isActive(TransitRegistrationAutoFetchBucket.TEST)
    )
}
