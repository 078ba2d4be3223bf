/*
 * Tests the two adapters behind Home's tool strip without starting Home. LifetoolAdapter is fed
 * tools that PersonalContentsService builds from one served response. HomeNoticeAdapter is fed
 * rows that HomeNoticesViewModel computes from notices and a container width. Each list is
 * attached to a throwaway Activity by shown and laid out at 2000x400. Its children are then
 * clicked one by one while listener stubs record what each tap reports.
 */
package jp.co.weltalin.android.yjtop.lifetool

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.lifetool.PersonalContentsService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.analysis.ApiErrorLog
import jp.co.weltalin.android.yjtop.domain.model.Discovery
import jp.co.weltalin.android.yjtop.domain.model.HomeNotice
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolStatistics
import jp.co.weltalin.android.yjtop.servicelogger.LinkGroup
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import okhttp3.mockwebserver.MockResponse
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The rows of the home's tool strip: the served tools with the add button, and the home notices with the list tab. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class LifetoolRowsTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @get:Rule
    val api = ApiServerRule()

    /**
     * Gives the list a horizontal LinearLayoutManager and puts it in a new Activity's content so
     * it sits in a window. It then drains the main looper and measures and lays the list out, so
     * children exist before any getChildAt.
     */
    private fun RecyclerView.shown(): RecyclerView = apply {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(this)
        shadowOf(Looper.getMainLooper()).idle()
        measure(2000, 400)
        layout(0, 0, 2000, 400)
    }

    @Test
    fun theServedToolsAreShownWithTheAddButtonAndATapReportsTheToolAndItsLink() {
        // Transit's badge Type is 1 and Coupons' is 0. The badge check on child 0 and the badge
        // value in Coupons' click log rely on this.
        api.server.enqueue(MockResponse().setBody("""{"Lifetool":{"MaxCapacity":20,"LtFr":"srv","HomeTools":[
            {"Id":"8","SelectedOrder":1,"Title":"Transit","UnionScheme":"","ApkName":"","Url":"https://t.example/","Icon":"","Slk":"tr","Badge":{"Type":1,"Count":0}},
            {"Id":"3","SelectedOrder":2,"Title":"Coupons","UnionScheme":"","ApkName":"","Url":"https://c.example/","Icon":"","Slk":"cp","Badge":{"Type":0,"Count":0}}]},
            "Skin":[]}"""))
        val service = PersonalContentsService(DomainRegistry.init(context), ApiErrorLog())
        // blockingGet waits for the Single to finish, so the parsed contents are ready before any
        // adapter work.
        val contents = service.getPersonalContents(false, false, "", 1f).blockingGet()!!.personalContents
        val clicks = mutableListOf<Pair<BasicTool, LinkLog>>()
        var addClicks = 0
        val adapter = LifetoolAdapter(object : LifetoolAdapter.LifetoolAdapterListener {
            override fun onAddClicked() { addClicks++ }
            override fun onLinkGroupsChanged(linkGroups: List<LinkGroup>) = Unit
            override fun onBindLinks(holder: RecyclerView.ViewHolder, links: LinkGroup) = Unit
            override fun onBalloonChanged() = Unit
            override fun onToolClicked(tool: BasicTool, link: LinkLog) { clicks += tool to link }
            override fun onToolHoroscopeClicked(tool: BasicTool, horoscopes: List<Discovery.Horoscope>?, link: LinkLog) = Unit
        }, LinkTagCreator()) { jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings.getInstance() }
        val list = RecyclerView(context).apply { this.adapter = adapter }.shown()
        // setTools runs after the list was already shown, so the list is measured and laid out
        // again to bind the new children.
        adapter.setTools(service.buildLifetools(contents, ToolStatistics(emptyList()), emptyList()))
        list.measure(2000, 400)
        list.layout(0, 0, 2000, 400)

        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.lifetool_tool_title).text.toString() }
        assertEquals(listOf("Transit", "Coupons", "追加"), titles)
        assertEquals(true, list.getChildAt(0).findViewById<TextView>(R.id.lifetool_tool_badge).isShown)
        list.getChildAt(1).performClick()
        list.getChildAt(2).performClick()
        // Only Coupons' id appears: the tap on the add entry at child 2 reaches onAddClicked
        // instead of onToolClicked.
        assertEquals(listOf("3"), clicks.map { it.first.id })
        // The expected log holds the section lifetool, Coupons' Slk cp, and 2, which matches both
        // its SelectedOrder and its 1-based place. It also holds badge 0, which matches its Badge
        // Type of 0.
        assertEquals(LinkLog("lifetool", "cp", "2", mapOf("badge" to "0")), clicks[0].second)
        assertEquals(1, addClicks)
    }

    /**
     * Builds a notice that is live from time 0 up to Long.MAX_VALUE / 1000; only puid and priority
     * differ between calls.
     */
    private fun notice(puid: String, priority: Int) = HomeNotice.Item(
        puid, false, false, "https://n.example/$puid", "browser", null, "https://n.example/$puid.png", "Rain", "raincloud",
        null, "Message $puid", "Sub $puid", 0L, Long.MAX_VALUE / 1000, priority, null,
        HomeNotice.Log.Custom("ntc", emptyMap())
    )

    @Test
    fun severalNoticesShareTheWidthByPriorityAndEndInTheListTab() {
        val viewModel = HomeNoticesViewModel()
        val rows = mutableListOf<List<ListItem>>()
        // Collecting on Main.immediate starts on the main looper at once, so every emission lands
        // in rows when the looper runs. The job is cancelled after the idle so the GlobalScope
        // coroutine does not outlive the test.
        val collecting = kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.Main.immediate) {
            viewModel.homeItemsFlow.collect { rows += it }
        }
        // Both the notices and the width are set before the single idle; only the last emitted row
        // list is checked.
        viewModel.setHomeNoticeItems(listOf(notice("a", 30), notice("b", 10)))
        viewModel.setContainerWidth(1000)
        shadowOf(Looper.getMainLooper()).idle()
        collecting.cancel()

        val items = rows.last()
        // Notice a has priority 30 and takes 675 of the 1000 set; b has priority 10 and takes 450.
        // Together they come to 1125.
        assertEquals(listOf(675, 450), items.filterIsInstance<HomeNoticeItem>().map { it.width })
        // The row ends with AssistTab, the child whose tap is counted by onClickList below.
        assertEquals(AssistTab, items.last())

        val clicked = mutableListOf<Pair<String, Int>>()
        var listClicks = 0
        val adapter = HomeNoticeAdapter(object : HomeNoticeAdapter.HomeNoticeAdapterListener {
            override fun onBindLinks(holder: RecyclerView.ViewHolder, links: LinkGroup) = Unit
            override fun onLinksReady(linkGroups: List<LinkGroup>) = Unit
            // One empty LinkGroup per item, so the group count matches the row count.
            override fun createLinkGroups(items: List<ListItem>) = items.map { LinkGroup.of(LinkLog.EMPTY) }
            override fun onClickList() { listClicks++ }
            override fun onClickHomeNotice(homeNoticeItem: HomeNotice.Item, position: Int) { clicked += homeNoticeItem.puid to position }
        })
        val list = RecyclerView(context).apply { this.adapter = adapter }.shown()
        // The looper is drained after submitList so the submitted items are in place before
        // layout.
        adapter.submitList(items)
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(2000, 400)
        list.layout(0, 0, 2000, 400)

        assertEquals("Message b", list.getChildAt(1).findViewById<TextView>(R.id.message).text.toString())
        list.getChildAt(1).performClick()
        list.getChildAt(2).performClick()
        // Child 1 is notice b, reported with position 1. Child 2 is AssistTab, which goes to
        // onClickList, not onClickHomeNotice.
        assertEquals(listOf("b" to 1), clicked)
        assertEquals(1, listClicks)
    }
}
