/*
 * Feeds a canned answer of second-level links through the mock API server and reads the links for
 * the all category from the domain registry's repository. It binds the links to two holders, one
 * built for the text layout and one for the large-image layout. Only the text holder gets a click
 * listener, so any recorded click comes from its click buffer alone. The assertions check that
 * each layout hides the part its link lacks, and that the click reports the first link.
 */
package jp.co.weltalin.android.yjtop.stream2.toplink2nd

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.toplink.TopLinkView
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The all tab's second-level links of the answer: a text link without image, an image-only link without title; a tap reports the link. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class TopLink2ndViewHolderTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun theLinksOfTheAllTabAreShownByTheirType() {
        // This single queued answer is used by the getTopLink2ndList call below. The first link
        // has Type 0 and no image fields. The second has Type 3, an image URL and a 640 by 160
        // size.
        api.server.enqueue(
            MockResponse().setBody(
                """{"ResultSet":{"Result":{"ToplinkSecond_v2":[{"Category":"all","Link":[
                   {"Title":"Typhoon update","Url":"https://l.invalid/1","Level":"info","Id":"1","Type":"0"},
                   {"Title":"Banner","Url":"https://l.invalid/2","Level":"info","Id":"2","Type":"3","ImageUrl":"https://img.invalid/2.png","ImageWidth":"640","ImageHeight":"160"}]}]}}}"""
            )
        )
        // blockingGet waits on the test thread for the request and parsing, so the list is
        // complete before binding. Indexing by StreamCategory.All selects the entry whose Category
        // is all.
        val links = DomainRegistry.init(context).apiRepository.getTopLink2ndList(false).blockingGet()[StreamCategory.All]
        // A FrameLayout on a set-up activity serves only as the parent for inflation; it is never
        // attached to a window.
        val parent = FrameLayout(Robolectric.buildActivity(Activity::class.java).setup().get())
        val inflater = LayoutInflater.from(parent.context)
        val text = TopLink2ndViewHolder.create(inflater, parent, TopLink2ndViewHolder.LayoutType.TEXT)
        val image = TopLink2ndViewHolder.create(inflater, parent, TopLink2ndViewHolder.LayoutType.IMAGE_L)
        val clicks = mutableListOf<TopLink>()
        // Only the text holder has a listener, so a click on the image holder would record
        // nothing.
        text.setClickListener(TopLinkView.OnTopLinkClickListener { _, link -> clicks.add(link) })

        text.bindLink(links[0])
        image.bindLink(links[1])
        // The click is sent to the top_link_click_buffer view, not to the item root, and the
        // listener receives the bound TopLink.
        text.itemView.findViewById<View>(R.id.top_link_click_buffer).performClick()

        assertEquals("Typhoon update", text.itemView.findViewById<TextView>(R.id.top_link_title).text.toString())
        assertEquals(View.GONE, text.itemView.findViewById<View>(R.id.top_link_image).visibility)
        assertEquals(View.GONE, image.itemView.findViewById<View>(R.id.top_link_title).visibility)
        assertEquals(View.VISIBLE, image.itemView.findViewById<View>(R.id.top_link_image).visibility)
        // A one-element list proves that exactly one click was reported, with the first link's
        // URL.
        assertEquals(listOf("https://l.invalid/1"), clicks.map { it.url })
    }
}
