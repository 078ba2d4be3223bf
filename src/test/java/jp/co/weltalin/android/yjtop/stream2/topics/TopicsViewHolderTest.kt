/*
 * Checks the topics article holders against a parsed topics answer. Two headlines built by
 * headLine are fetched through the API repository, bound to a NORMAL and a WIDE holder with
 * different trend flags, and one is clicked. The assertions then read the title, the relative
 * time, the live, new and trend icons, the comment count and its colour, and the clicked headline.
 */
package jp.co.weltalin.android.yjtop.stream2.topics

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.TopicsHeadLine
import jp.co.weltalin.android.yjtop.stream2.topics.view.AbsTopicsArticleView
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/**
 * The topics rows show the headlines of the topics answer: one mark of the headline's kind (live before new), the trend
 * mark only where the tab allows it, the comment count in its colour; a tap reports the headline.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class TopicsViewHolderTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()

    /**
     * Every headline has IsNew 1 and IsTrend 1, while IsLive and CommentCount vary. DateTime is
     * epoch seconds 7200 s before now, which the row shows as 2時間前.
     */
    private fun headLine(id: String, live: Int, comments: Int) =
        """{"Id":"$id","Title":"Headline $id","Image":{"Url":"","Width":1,"Height":1},"Sec":"s","IsNew":1,"IsLive":$live,
            "IsOriginal":0,"IsTrend":1,"IsPacific":0,"DateTime":${System.currentTimeMillis() / 1000 - 7200},"CommentCount":$comments,
            "CommentColor":"#FF0000","HasCommentatorComments":false,"Share":{"Url":"https://t.invalid/$id","Title":"t"}}"""

    @Test
    fun topicsRowsShowTheAnswersHeadlines() {
        api.server.enqueue(
            MockResponse().setBody(
                """{"ResultSet":{"Status":{"TimeStamp":1,"UpdateCategory":{"Category":["top"]}},"Result":[{"Category":"top",
                   "CategoryName":"Top","Slk":"top","Url":"https://t.invalid/","HeadLineList":{"HeadLine":[${headLine("h1", 1, 12)},${headLine("h2", 0, 0)}]}}]}}"""
            )
        )
        // single() requires exactly one category list; its headlines keep the answer's order, h1
        // then h2.
        val headLines = DomainRegistry.init(context).apiRepository.getTopicsHeadLine(false).blockingGet().headLineLists.single().headLines
        // The parent's context comes from a set-up Activity.
        val parent = FrameLayout(Robolectric.buildActivity(Activity::class.java).setup().get())
        val live = TopicsViewHolder.create(LayoutInflater.from(parent.context), parent, TopicsViewHolder.LayoutType.NORMAL)
        val fresh = TopicsViewHolder.create(LayoutInflater.from(parent.context), parent, TopicsViewHolder.LayoutType.WIDE)
        val clicks = mutableListOf<TopicsHeadLine.HeadLine>()
        live.setListener(object : AbsTopicsArticleView.Listener {
            override fun onClick(headLine: TopicsHeadLine.HeadLine) { clicks.add(headLine) }
            override fun onMenuClick(headLine: TopicsHeadLine.HeadLine) {}
        })

        // The last argument is true only for the live row, and only that row shows the trend icon,
        // although both headlines have IsTrend 1.
        live.bind(headLines[0], VisitedList.getInstance(), false, true)
        fresh.bind(headLines[1], VisitedList.getInstance(), false, false)
        // Only the live row has a listener, so this click is the only one recorded.
        live.itemView.performClick()

        // True only for VISIBLE; GONE and INVISIBLE both count as not shown.
        fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
        assertEquals("Headline h1", live.itemView.findViewById<TextView>(R.id.text_quriosity_topics_article_title).text.toString())
        assertEquals("2時間前", live.itemView.findViewById<TextView>(R.id.text_quriosity_topics_article_datetime).text.toString())
        // h1 has IsLive 1 and IsNew 1, yet only the live icon shows: one kind mark, with live
        // taking precedence.
        assertEquals(listOf(true, false, true), listOf(R.id.icon_quriosity_topics_live, R.id.icon_quriosity_topics_new, R.id.icon_quriosity_topics_trend).map { live.itemView.shown(it) })
        // h2 has IsLive 0 and IsNew 1, so the new icon shows, and trend stays hidden because its
        // row was bound with false.
        assertEquals(listOf(false, true, false), listOf(R.id.icon_quriosity_topics_live, R.id.icon_quriosity_topics_new, R.id.icon_quriosity_topics_trend).map { fresh.itemView.shown(it) })
        val count = live.itemView.findViewById<TextView>(R.id.text_quriosity_topics_article_comment_count)
        // The count 12 is shown, and CommentColor #FF0000 parses to the same value as Color.RED.
        assertEquals("12" to Color.RED, count.text.toString() to count.currentTextColor)
        // With CommentCount 0, the count view is not visible.
        assertEquals(false, fresh.itemView.shown(R.id.text_quriosity_topics_article_comment_count))
        // The click reports h1, the headline bound to the listening row.
        assertEquals(listOf("h1"), clicks.map { it.id })
    }
}
