/*
 * Turns a tap on a section's read-more link into a navigation event: stream tab links switch tabs,
 * and any other non-empty URL opens in the browser.
 */
package jp.co.weltalin.android.yjtop.stream2.all.trendranking

import android.net.Uri
import jp.co.weltalin.android.yjtop.common.url.LinkParser

internal suspend fun TrendRankingViewModel.onReadMoreClickEvent(section: TrendRankingViewModel.Section) {
    // An empty readMoreUrl emits nothing, so the tap is ignored.
    if (section.readMoreUrl.isEmpty()) return

    // The URL is parsed twice: LinkParser decides what kind of link it is, and Uri pulls out the
    // query value.
    if (LinkParser().parse(section.readMoreUrl).isStreamTabLink()) {
        // Tab links carry the target tab as a query parameter; without it nothing happens
        val tab = Uri.parse(section.readMoreUrl).getQueryParameter("tab") ?: return
        mutableEvents.emit(
            TrendRankingViewModel.Event.NavigateTabEvent(
                tabId = tab,
                link = section.link
            )
        )
    } else {
        mutableEvents.emit(
            TrendRankingViewModel.Event.NavigateBrowserEvent(
                url = section.readMoreUrl,
                link = section.link
            )
        )
    }
}
