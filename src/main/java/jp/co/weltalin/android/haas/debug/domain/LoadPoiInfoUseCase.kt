/*
 * Looks up a place name for a gid: the gid fills the page URL, the fetched page is scanned as XML
 * for a keywords meta tag, and the first comma-separated keyword becomes Result.name. Any failure
 * gives a null name, so every call posts Success and never Error.
 */
package jp.co.weltalin.android.haas.debug.domain

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class LoadPoiInfoUseCase : DebugAppUseCase<LoadPoiInfoUseCase.Params, LoadPoiInfoUseCase.Result>() {

    data class Params(val gid: String)
    data class Result(val gid: String, val name: String?)

    companion object {
        /**
         * The %s is replaced by Params.gid through String.format.
         */
        private const val POI_URL = "https://places.example/place/g-%s"
        private const val TAG_META = "meta"
        private const val KEY_NAME = "name"
        private const val VALUE_KEYWORDS = "keywords"
        private const val KEY_CONTENT = "content"
    }

    override suspend fun execute(parameter: Params) {
        val name = try {
            parseXML(URL(String.format(POI_URL, parameter.gid)))
        } catch (e: Throwable) {
            null
        }
        Result(parameter.gid, name).apply {
            this@LoadPoiInfoUseCase.result.postValue(DebugAppUseCaseResult.Success(this))
        }
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun parseXML(url: URL): String? {
        val factory = XmlPullParserFactory.newInstance()
        val xpp = factory.newPullParser()
        // use closes the reader and its stream on the early return from inside the loop as well as
        // on exceptions.
        InputStreamReader(FirebasePerfUrlConnection.openStream(url)).use { reader ->
            xpp.setInput(reader)
            var eventType = xpp.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only the first meta tag whose name attribute is keywords is used; later ones are
                // never read.
                if (eventType == XmlPullParser.START_TAG && xpp.name == TAG_META) {
                    if (xpp.getAttributeValue(null, KEY_NAME) == VALUE_KEYWORDS) {
                        val keywords: String = xpp.getAttributeValue(null, KEY_CONTENT)
                        // For content "a,b" this gives "a"; split always yields at least one
                        // element, so empty content gives an empty string, not null.
                        return keywords.split(",").firstOrNull()
                    }
                }
                eventType = xpp.next()
            }
        }
        // Reached when the document ends without a matching meta tag.
        return null
    }
}
