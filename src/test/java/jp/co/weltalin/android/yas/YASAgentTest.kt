/*
 * Tests that the YASAgent from getInstance posts a logged action as JSON to its endpoint for an
 * opted-in Config and sends nothing for an opted-out one. A MockWebServer stands in for the
 * endpoint. The agent is a shared instance, so each test sets its endpoint and config before
 * calling send. In these cases send returns true when it posts and false for the opted-out user.
 */
package jp.co.weltalin.android.yas

import jp.co.weltalin.android.yas.core.YASAgent
import jp.co.weltalin.android.yas.useractionlogger.contentlog.param.GoToContent
import jp.co.weltalin.android.yas.useractionlogger.core.controller.Config
import jp.co.weltalin.android.yas.useractionlogger.core.controller.OptType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config as RobolectricConfig
import java.util.UUID
import jp.co.weltalin.android.yjtop.stream2.nextRequest

@RunWith(RobolectricTestRunner::class)
@RobolectricConfig(sdk = [35])
class YASAgentTest {

    /**
     * Each action gets a fresh random viewSession; the content id "c1" is what content_id is
     * checked against.
     */
    private fun goToContent() = GoToContent("c1", "article").apply { viewSession = UUID.randomUUID() }

    @Test
    fun actionOfAnOptedInUserIsPostedAsJson() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse())
            val agent = YASAgent.getInstance()
            agent.endpoint = server.url("/log").toString()
            agent.config = Config("portal", OptType.OPT_IN)

            assertTrue(agent.send(goToContent()))
            val request = server.nextRequest()!!
            // The body is parsed as a JSON object. actionID comes from GoToContent, content_id
            // from its id, optType is written as "optin" and service comes from the Config.
            val json = Json.parseToJsonElement(request.body.readUtf8()).jsonObject
            assertEquals("go_to_content", json["actionID"]!!.jsonPrimitive.content)
            assertEquals("c1", json["content_id"]!!.jsonPrimitive.content)
            assertEquals("optin", json["optType"]!!.jsonPrimitive.content)
            assertEquals("portal", json["service"]!!.jsonPrimitive.content)
        }
    }

    @Test
    fun optedOutUserSendsNothing() {
        MockWebServer().use { server ->
            val agent = YASAgent.getInstance()
            agent.endpoint = server.url("/log").toString()
            agent.config = Config("portal", OptType.OPT_OUT)
            assertFalse(agent.send(goToContent()))
            // The server received no request, so nextRequest yields null.
            assertNull(server.nextRequest())
        }
    }
}
