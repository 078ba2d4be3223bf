/*
 * Tests the ToolSettingViewModel directly, with real services talking to the mock server.
 * viewModel() scripts the tool list and the favourite answer, builds the view model, keeps two of
 * its LiveData observed, requests the content and idles until selectedToolIds has a value.
 * savedIds() scans the recorded requests for the favourite save body. The tests cover a reorder
 * with a save, a save answer that has no Favorite list, and the four-tool minimum.
 */
package jp.co.weltalin.android.yjtop.toollist

import android.content.Context
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.lifetool.PersonalContentsService
import jp.co.weltalin.android.yjtop.application.toollist.ToolListService
import jp.co.weltalin.android.yjtop.application.ymobile.YmobileService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.analysis.ApiErrorLog
import jp.co.weltalin.android.yjtop.lifetool.TelephonyUtil
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import jp.co.weltalin.android.yjtop.stream2.nextRequest

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class ToolSettingViewModelTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @get:Rule
    val api = ApiServerRule()

    /**
     * Title is "T" plus the id and Slk is "s" plus the id. The icon is empty here.
     */
    private fun tool(id: String, order: Int) =
        """{"Id":"$id","SelectedOrder":$order,"Title":"T$id","UnionScheme":"","ApkName":"","Url":"https://t.example/","Icon":"","Slk":"s$id"}"""

    /**
     * favorite is the body of every save answer. The default carries an empty Favorite list.
     */
    private fun viewModel(favorite: String = """{"Status":"success","Message":"","Favorite":[]}"""): ToolSettingViewModel {
        val tools = """{"Lifetool":{"MaxCapacity":20,"MainTools":[${tool("1", 1)},${tool("2", 2)},${tool("3", 3)},${tool("4", 4)}],
            "AllTools":[{"Genre":"Life","GenreTools":[${tool("5", 0)}]}]},"Skin":[]}"""
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/v4/personal/tools" -> MockResponse().setBody(tools)
                "/v1/lifetool/favorite" -> MockResponse().setBody(favorite)
                else -> MockResponse().setResponseCode(404)
            }
        }
        val registry = DomainRegistry.init(context)
        val toolListService = ToolListService(registry, ApiErrorLog())
        toolListService.clearCache()
        val viewModel = ToolSettingViewModel(
            SavedStateHandle(), toolListService, YmobileService(registry, ""), TelephonyUtil(context),
            PersonalContentsService(registry, ApiErrorLog())
        )
        // Forever observers keep these two LiveData active while the tests read them. A LiveData
        // built with map, or a MediatorLiveData, computes nothing without an active observer.
        viewModel.sortListItems.observeForever { }
        viewModel.isEnabledFinishMenu.observeForever { }
        viewModel.requestToolListContents()
        // selectedToolIds stays null until the tool list has loaded.
        idleUntil { viewModel.selectedToolIds.value != null }
        return viewModel
    }

    /**
     * Passes the lambda to waitUntil's done parameter by name.
     */
    private fun idleUntil(done: () -> Boolean) = waitUntil(done = done)

    private fun savedIds(): String? {
        // Takes the recorded requests in order, using up earlier ones such as the tool list fetch.
        // It returns the first favourite body, or null once no request is left.
        while (true) {
            val request = api.server.nextRequest() ?: return null
            if (request.path!!.startsWith("/v1/lifetool/favorite")) return request.body.readUtf8()
        }
    }

    @Test
    fun anAddedToolAndAMovedToolAreSavedInTheirNewOrder() {
        val viewModel = viewModel()
        // The first tool of the first genre: T5.
        val added = viewModel.contents.value!!.categorizedContentsList[0].categorizedTools[0]

        viewModel.toggleTool(added)
        // the header is row 0: the added tool (row 5) goes first
        viewModel.moveItem(5, 1)
        // selectedToolIds is read after resetSelection and reflects the moved order.
        viewModel.resetSelection()
        assertEquals(listOf("5", "1", "2", "3", "4"), viewModel.selectedToolIds.value)
        // Five tools meet the minimum of four, so the finish menu is on.
        assertEquals(true, viewModel.isEnabledFinishMenu.value)

        viewModel.registerTools()
        // %2C is an encoded comma: the ids go in the order 5,1,2,3,4.
        assertEquals("id=5%2C1%2C2%2C3%2C4", savedIds()?.substringBefore("&"))
        idleUntil { viewModel.registrationState.value is ExtensionAdapterContract.Succeeded }
        // afterServiceIds carries each tool's Slk in the saved order, "s" plus the id.
        assertEquals(listOf("s5", "s1", "s2", "s3", "s4"), (viewModel.registrationState.value as ExtensionAdapterContract.Succeeded).afterServiceIds)
    }

    @Test
    fun aSaveAnsweredWithoutTheFavoriteListSucceeds() {
        // The answer has no Favorite field at all. The save must still reach Succeeded.
        val viewModel = viewModel(favorite = """{"Status":"success","Message":""}""")
        viewModel.toggleTool(viewModel.contents.value!!.categorizedContentsList[0].categorizedTools[0])

        viewModel.registerTools()
        idleUntil { viewModel.registrationState.value is ExtensionAdapterContract.Succeeded }
    }

    @Test
    fun fewerThanFourToolsCannotBeSaved() {
        val viewModel = viewModel()
        // Toggling a chosen main tool (T1) removes it, leaving three: below the minimum, so the
        // finish menu is off.
        viewModel.toggleTool(viewModel.contents.value!!.mainTools[0])

        assertEquals(listOf("2", "3", "4"), viewModel.selectedToolIds.value)
        assertEquals(false, viewModel.isEnabledFinishMenu.value)
    }
}
