/*
 * Fetches a canned JSON body from MockWebServer with a plain OkHttp call and parses it with the
 * Moshi built by BffJsonAdapter.createDefaultMoshi. Of the four modules served, only the first is
 * expected to remain. The unknown module name, the buzz module with an empty time and list, and
 * the module without a name are expected to be dropped. The remaining entity must be a Buzz that
 * keeps its time and its single query.
 */
package jp.co.weltalin.android.yjtop.network

import jp.co.weltalin.android.yjtop.network.api.model.Bff
import jp.co.weltalin.android.yjtop.network.api.model.Buzz
import jp.co.weltalin.android.yjtop.network.api.parser.BffJsonAdapter
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class BffJsonAdapterTest {

    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun responseIsMappedKeepingOnlyKnownValidModules() {
        server.enqueue(MockResponse().setBody("""
            {"modules": [
              {"entity": {"buzzTime": "12:00", "buzzWordList": [{"query": "q", "url": "https://example.test/q"}]},
               "moduleName": "buzzModule"},
              {"moduleName": "unknownModule", "entity": {"x": 1}},
              {"moduleName": "buzzModule", "entity": {"buzzTime": "", "buzzWordList": []}},
              {"entity": {"buzzTime": "13:00", "buzzWordList": []}}
            ]}
        """.trimIndent()))

        val body = OkHttpClient().newCall(Request.Builder().url(server.url("/bff/top")).build()).execute().body!!.string()
        val bff = BffJsonAdapter.createDefaultMoshi().adapter(Bff::class.java).fromJson(body)!!

        // takeRequest also confirms the call reached /bff/top.
        assertEquals("/bff/top", server.takeRequest().path)
        assertEquals(listOf("buzzModule"), bff.modules.map { it.moduleName })
        val buzz = bff.modules[0].entity as Buzz
        assertEquals("12:00", buzz.buzzTime)
        assertEquals("q", buzz.buzzWordList.single().query)
    }
}
