/*
 * Routes link list taps for a detail fragment: for an OpenLinkEvent, the active NEGATIVE bucket
 * sends the link to the follow bottom sheet with an added insts=1 query parameter, and otherwise
 * openTheme receives the title and the url unchanged; other events are ignored.
 */
package jp.co.weltalin.android.yjtop.pacific

import android.net.Uri
import jp.co.weltalin.android.yjtop.domain.bucket.DetailFollowBottomSheetBucket
import jp.co.weltalin.android.yjtop.follow.linklist.FollowLinkListEvent
import kotlinx.coroutines.flow.FlowCollector

internal class FollowLinkListEventCollector(
        private val base: DetailFragmentBase) : FlowCollector<FollowLinkListEvent> {
    public override suspend fun emit(value: FollowLinkListEvent) {
        if (value is FollowLinkListEvent.OpenLinkEvent) {
            if (base.bucketService.isActive(DetailFollowBottomSheetBucket.NEGATIVE)) {
                // A page address gets insts=1 after any existing query, so "p?a=1" becomes "p?a=1&insts=1".
                val url = if (value.url.isNotEmpty()) {
                    Uri.parse(value.url)
                        .buildUpon()
                        .appendQueryParameter("insts", "1")
                        .build()
                        .toString()
                } else {
                    // An empty url is passed on as is, so no address holding only the insts query
                    // is built.
                    value.url
                }
                base.followBottomSheetViewModel.expandBottomSheet(url, value.title, null, base.getSectionNameOrNull())
            } else {
                base.openTheme(value.title, value.url)
            }
        }
    }
}
