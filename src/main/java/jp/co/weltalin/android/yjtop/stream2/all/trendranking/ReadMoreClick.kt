package jp.co.weltalin.android.yjtop.stream2.all.trendranking

import android.net.Uri
import urlparser.UrlParser

internal suspend fun TrendRankingViewModel.onReadMoreClickEvent(section: TrendRankingViewModel.Section) {
    // An empty URL emits no event at all.
    if (section.readMoreUrl.isEmpty()) return

    // Tab links become in-app tab navigation; any other non-empty URL opens in the browser.
    if (UrlParser().parse(section.readMoreUrl).isTabLink()) {
        // Tab links carry the target tab as a query parameter; without it nothing happens
        val tab = Uri.parse(section.readMoreUrl).getQueryParameter("tab") ?: return
        mutableEvents.emit(
            TrendRankingViewModel.Event.NavigateTabEvent(
                tab = tab,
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
