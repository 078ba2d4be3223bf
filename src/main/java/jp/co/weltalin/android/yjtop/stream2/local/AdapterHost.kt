package jp.co.weltalin.android.yjtop.stream2.local

import android.net.Uri
import android.view.View

/** The local tab's list as its rows, its module and its tool page see it ([LocalAdapter]). */
interface AdapterHost {
    fun onUrlClick(url: String)
    /** An app link of the tool page. */
    fun onUriOpen(uri: Uri)
    fun onFollowClick(item: FollowArticleItem)
    /** The follow row's long press. */
    fun onFollowRemoved(item: FollowArticleItem)
    fun bindFollowMenu(item: FollowArticleItem, view: View)
    fun onAgendaRemoved(item: LuigiAgendaItem)
    /** The last shown agenda's "more": the other agendas come in below it. */
    fun onFirstItemRemoved()
    fun refreshPositions(positions: List<Int>)
    fun notifyDataSetChanged()
}
