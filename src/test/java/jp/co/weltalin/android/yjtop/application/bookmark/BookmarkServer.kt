/*
 * Stands in for the bookmark API in tests as a MockWebServer dispatcher. dispatch parses the form
 * body, routes by path for list and move and otherwise by HTTP method, and edits the shared
 * entries list, which list then pages over. The order of entries is the order the API reports
 * within a folder.
 */
package jp.co.weltalin.android.yjtop.application.bookmark

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.net.URLDecoder

/**
 * A bookmark server for the tests: keeps the bookmarks of one account in memory and answers the
 * list, add, change, move and delete calls of the bookmark API.
 */
class BookmarkServer : Dispatcher() {

    /**
     * keepId is the id the server gives out; the tests use folderId 0 for the top level.
     */
    data class Entry(val keepId: Long, var folderId: Long, var title: String, var url: String, val isFolder: Boolean)

    val entries = mutableListOf<Entry>()
    /**
     * Ids start at 100 and rise by one per add, and none is ever reused.
     */
    private var nextId = 100L

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        // Keys are taken as sent and only values are URL-decoded; fragments without an equals sign
        // are dropped.
        val form = request.body.readUtf8().split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val ok = MockResponse().setBody("{}")
        return when {
            url.encodedPath.endsWith("bookmark/list") -> list(
                url.queryParameter("folder")!!.toLong(),
                url.queryParameter("count")?.toInt() ?: 100,
                url.queryParameter("offset")?.toInt() ?: 0
            )
            url.encodedPath.endsWith("bookmark/move") -> {
                val moved = entries.first { it.keepId == form["keepId"]!!.toLong() }
                entries.remove(moved)
                // The moved entry is removed first, so the index comes from the shortened list and
                // the entry lands just before nextKeepId, which must still be in the list.
                // Example: [100, 101, 102] with 101 moved before 100 gives [101, 100, 102].
                entries.add(entries.indexOfFirst { it.keepId == form["nextKeepId"]!!.toLong() }, moved)
                ok
            }
            // Any other POST is an add: title, url and folderId must all be present, and folder=1
            // marks a folder.
            request.method == "POST" -> {
                val entry = Entry(nextId++, form["folderId"]!!.toLong(), form["title"]!!, form["url"]!!, form["folder"] == "1")
                entries.add(entry)
                MockResponse().setBody("""{"Status":{"Status":200,"Message":"OK"},"Result":{"KeepId":${entry.keepId},"IsFolder":${entry.isFolder}}}""")
            }
            request.method == "PUT" -> {
                // Only the fields present in the form change.
                entries.first { it.keepId == form["keepId"]!!.toLong() }.apply {
                    form["title"]?.let { title = it }
                    form["url"]?.let { this.url = it }
                    form["folderId"]?.let { folderId = it.toLong() }
                }
                ok
            }
            request.method == "DELETE" -> {
                // Removes the entry and its direct children; deeper levels are not followed.
                entries.removeAll { it.keepId == form["keepId"]!!.toLong() || it.folderId == form["keepId"]!!.toLong() }
                ok
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun list(folderId: Long, count: Int, offset: Int): MockResponse {
        val all = entries.filter { it.folderId == folderId }
        // Example: with 5 entries, offset 2 and count 2 give the third and fourth, with Start 3
        // and Total 5.
        val page = all.drop(offset).take(count)
        val items = page.joinToString(",") {
            """{"KeepId":${it.keepId},"Title":"${it.title}","Url":"${it.url}","IsFolder":${it.isFolder},"CreateTime":1}"""
        }
        return MockResponse().setBody(
            """{"Status":{"Status":200,"Count":${page.size},"Start":${offset + 1},"Total":${all.size}},"Bookmark":[$items]}"""
        )
    }
}
