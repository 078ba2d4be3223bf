/*
 * Checks the Quriosity digest and concept view holders against a real parsed answer. A one-time
 * mock response is read through the API repository. Its digest entry is bound to a large and a
 * half-width digest holder, and its concept entry to a wide concept row. Listeners on the large
 * holder collect the digests passed by a row tap and a dislike tap, and the half holder's border
 * is read after each of its two border setters. All assertions come after the actions, so the
 * captured lists and the saved border state hold what happened in between.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.QuriosityItem
import jp.co.weltalin.android.yjtop.network.api.request.QuriosityQuery
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityDigestView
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
 * The feed's digest rows show the answer's digests (and its concepts), mark the attention ones only where the tab allows it, report a tap
 * and a dislike; a half-width cell's border follows only the middle-border setting.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class QuriosityDigestViewHolderTest {

    /**
     * Application context for DomainRegistry.init, which builds the repository that reads from the
     * rule's server.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun digestRowsShowTheAnswersDigestsAndReportTapsAndDislikes() {
        // One queued response answers the single request made by getQuriosityByCookie. Its digest
        // carries the attention attribute, so the attention mark's visibility depends on the
        // holder's flag alone.
        api.server.enqueue(
            MockResponse().setBody(
                """{"entry":[{"articleID":"a1","title":"t","urls":[{"url":"https://news.invalid/a1"}],"isPacific":0,"isOptimizedContent":0}],
                   "digest":[{"articleID":"d1","title":"Election today","author":{"name":"Politics"},"urls":[{"url":"https://news.invalid/d1"}],
                              "attribute":[{"key":"attention"}],"isPacific":0,"isOptimizedContent":0}],
                   "concept":[{"articleID":"c1","title":"Autumn leaves","urls":[{"url":"https://news.invalid/c1"}],"isPacific":0,"isOptimizedContent":0}],
                   "openSearch":{"hasNext":0}}"""
            )
        )
        // blockingGet waits for the parsed answer. The two values taken from its digests are the
        // digest entry and the concept entry, as the titles asserted below show.
        val (digest, concept) = DomainRegistry.init(context).apiRepository
            .getQuriosityByCookie("b", QuriosityQuery("all", 1L, 1, null, null, false)).blockingGet().digests
        // The FrameLayout is created with a set-up Activity as its context and is not added to
        // that Activity's content; it only serves as the holders' parent.
        val parent = FrameLayout(Robolectric.buildActivity(Activity::class.java).setup().get())
        val large = QuriosityDigestViewHolder.create(android.view.LayoutInflater.from(parent.context), parent, QuriosityDigestViewHolder.LayoutType.LARGE)
        val conceptRow = QuriosityConceptViewHolder.create(parent, QuriosityConceptViewHolder.LayoutType.WIDE)
        val half = QuriosityDigestViewHolder.create(android.view.LayoutInflater.from(parent.context), parent, QuriosityDigestViewHolder.LayoutType.MIDDLE)
        val clicks = mutableListOf<QuriosityDigest>()
        val dislikes = mutableListOf<QuriosityItem>()
        large.setOnDigestClickListener(object : QuriosityDigestView.DigestListener {
            override fun onDigestClick(item: QuriosityDigest) { clicks.add(item) }
            override fun onDigestLongClick(item: QuriosityDigest) {}
        })
        large.setStreamDislikeListener { dislikes.add(it) }

        // The third argument is true only for the large holder: with the same attention digest,
        // the mark is visible there and gone in the half holder.
        large.bindDigest(digest, VisitedList.getInstance(), true)
        half.bindDigest(digest, VisitedList.getInstance(), false)
        conceptRow.bindDigest(concept, VisitedList.getInstance())
        large.itemView.performClick()
        // The dislike icon's click reaches the stream dislike listener with the bound digest,
        // typed as a QuriosityItem.
        large.itemView.findViewById<View>(R.id.stream_interest_dislike_icon).performClick()
        half.setFirstTopBorderVisibility(true)
        // Read between the two setters, so this value reflects the first-top call and the final
        // assertion reflects the middle call.
        val halfBorder = half.itemView.findViewById<View>(R.id.stream_attention_border).visibility
        half.setMiddleBorderVisibility(false)

        assertEquals("Election today", large.itemView.findViewById<TextView>(R.id.contents_navi_headline).text.toString())
        assertEquals("Politics", large.itemView.findViewById<TextView>(R.id.contents_navi_pubname).text.toString())
        assertEquals(View.VISIBLE, large.itemView.findViewById<View>(R.id.stream_digest_content_attention).visibility)
        assertEquals(View.GONE, half.itemView.findViewById<View>(R.id.stream_digest_content_attention).visibility)
        // Each list holds exactly one element, so the row tap and the icon tap each reported once,
        // and the icon tap did not also count as a row click.
        assertEquals(listOf(digest), clicks)
        assertEquals(listOf<QuriosityItem>(digest), dislikes)
        assertEquals("Autumn leaves", conceptRow.itemView.findViewById<TextView>(R.id.contents_navi_headline).text.toString())
        assertEquals(View.VISIBLE, halfBorder)
        assertEquals(View.GONE, half.itemView.findViewById<View>(R.id.stream_attention_border).visibility)
    }
}
