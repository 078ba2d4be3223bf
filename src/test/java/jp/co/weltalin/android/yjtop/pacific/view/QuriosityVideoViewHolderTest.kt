/*
 * Fetches a linked-contents answer through PacificService from one queued mock response and binds
 * its single entry to a QuriosityVideoViewHolder built on a bare activity. The test then taps the
 * row and checks the title, the elapsed-time and author line, the video length, and the article
 * the click listener received. The published time is computed from the current clock, so the
 * elapsed-time text is known in advance.
 */
package jp.co.weltalin.android.yjtop.pacific.view

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.pacific.PacificService
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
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

/** The row of a related video under an article shows a video of the linked-contents answer (title, how long ago and source, length) and reports a tap. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class QuriosityVideoViewHolderTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun theRowShowsARelatedVideoAndReportsATap() {
        // The published time is 5 min 5 s before now, or 305,000 ms. The extra 5 s keeps it past
        // the five-minute mark while the test runs, so the label reads 5分前. Locale.US keeps the
        // digits ASCII, and XXX writes the zone offset, for example +09:00.
        val published = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(Date(System.currentTimeMillis() - 5 * 60_000L - 5_000L))
        api.server.enqueue(MockResponse().setBody(
            """{"linkedContents":{"title":"Related","link":"https://news.example/related","source":{"contentID":"c1"},"entry":[{"title":"Goal of the week","articleID":"v1",
               "published":"$published","author":{"name":"Sports TV"},"urls":[{"url":"https://news.example/v1"}],
               "movie":[{"time":"1:05","playerType":"gyao"}],
               "articleSource":"src","rctype":"r","score":"1","info":"i","mitInfo":"","pacificID":"p1","source":"s","qstycat":"c"}]}}"""))
        // blockingGet waits for the call on the test thread. body()!! fails if the answer carried
        // no body.
        val linked = PacificService(DomainRegistry.init(ApplicationProvider.getApplicationContext()))
            .getLinkedContentsInfo("news", "c1", false, false, true).blockingGet().body()!!
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val holder = QuriosityVideoViewHolder.create(LayoutInflater.from(activity), FrameLayout(activity))
        val clicks = mutableListOf<QuriosityArticle>()
        // Only clicks are collected; long clicks are ignored.
        holder.videoView.setOnArticleClickListener(object : QuriosityVideoView.ArticleClickListener {
            override fun onClick(article: QuriosityArticle) { clicks += article }
            override fun onLongClick(article: QuriosityArticle) {}
        })

        // single() fails unless the answer parsed into exactly one entry.
        holder.videoView.bind(linked.contents.single(), VisitedList.getInstance())
        // The tap is made before the text checks; it goes through itemView, so the whole row
        // reports the click.
        holder.itemView.performClick()

        val row = holder.itemView
        assertEquals("Goal of the week", row.findViewById<TextView>(R.id.titleText61).text.toString())
        assertEquals("5分前 - Sports TV", row.findViewById<TextView>(R.id.source).text.toString())
        assertEquals("1:05", row.findViewById<TextView>(R.id.videoTime).text.toString())
        // The entry's movie has a time of "1:05", so the length label is visible.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.videoTime).visibility)
        // The reported article's url is the entry's one url, so the click hands over the bound
        // article.
        assertEquals(listOf("https://news.example/v1"), clicks.map { it.url })
    }
}
