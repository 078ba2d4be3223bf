/*
 * Checks the Quriosity article row end to end: a mock answer with one entry is fetched through the
 * API repository, bound to a NORMAL holder and clicked. The published time is computed from the
 * current clock so the relative-time label is predictable. The final check confirms which path the
 * repository requested.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.network.api.request.QuriosityQuery
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityView
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The feed's article row shows an article of the recommendation answer (title, how long ago, source) and reports a tap. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class QuriosityViewHolderTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun theRowShowsAnArticleOfTheAnswerAndReportsATap() {
        // Published 5 min 5 s (305 s) before now, formatted to the second with its zone offset.
        // The label asserted below expects 5分前 for that age, so binding must happen before the age
        // reaches six minutes.
        val published = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(Date(System.currentTimeMillis() - 5 * 60_000L - 5_000L))
        api.server.enqueue(
            MockResponse().setBody(
                """{"entry":[{"articleID":"a1","title":"Rain in Tokyo","published":"$published","author":{"name":"Weather News"},
                   "urls":[{"url":"https://news.invalid/a1"}],"isPacific":0,"isOptimizedContent":0,"source":"wn"}],
                   "openSearch":{"hasNext":1}}"""
            )
        )
        // The one request made here is the one that takeRequest returns at the end.
        val quriosity = DomainRegistry.init(context).apiRepository
            .getQuriosityByCookie("b", QuriosityQuery("all", 1L, 1, null, null, false)).blockingGet()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val holder = QuriosityViewHolder.create(FrameLayout(activity), QuriosityViewHolder.LayoutType.NORMAL)
        val clicks = mutableListOf<QuriosityArticle>()
        holder.setOnArticleClickListener(object : QuriosityView.ArticleClickListener {
            override fun onArticleClick(article: QuriosityArticle) { clicks.add(article) }
            override fun onArticleLongClick(article: QuriosityArticle) {}
        })

        // single() fails unless the answer parsed to exactly one article.
        holder.setStreamArticle(quriosity.articles.single(), VisitedList.getInstance(), false)
        holder.itemView.performClick()

        assertEquals("Rain in Tokyo", holder.itemView.findViewById<TextView>(R.id.title).text.toString())
        // The source line joins the relative time and the author's name with a space, a hyphen and
        // a space.
        assertEquals("5分前 - Weather News", holder.itemView.findViewById<TextView>(R.id.cp).text.toString())
        // The click reports the article whose url is the entry's first url.
        assertEquals(listOf("https://news.invalid/a1"), clicks.map { it.url })
        // takeRequest returns the earliest recorded request, which is the repository call made
        // above.
        assertEquals("/v1/quriosity", api.server.takeRequest().requestUrl!!.encodedPath)
    }
}
