package jp.co.weltalin.android.yjtop.stream2.all

import android.view.View
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.stream2.all.trendranking.TrendRankingViewModel

/** The trend ranking row's host: its sections shown and tapped (logged by their links), and what their links open. */
interface TrendRankingView {
    fun onSectionVisible(section: TrendRankingViewModel.Section)
    fun onSectionClick(targetView: View, link: LinkLog)
    fun openTab(tabId: String, link: LinkLog)
    fun openService(url: String, serviceId: String, contentId: String, link: LinkLog)
    fun openBrowser(url: String, link: LinkLog)
}
