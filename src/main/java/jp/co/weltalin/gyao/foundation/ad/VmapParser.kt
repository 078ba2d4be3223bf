package jp.co.weltalin.gyao.foundation.ad

import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import jp.co.weltalin.gyao.foundation.XmlUtil
import jp.co.weltalin.gyao.foundation.value.AdSet
import jp.co.weltalin.gyao.foundation.value.Vast
import org.w3c.dom.Element
import org.xml.sax.InputSource

/**
 * Reads a VMAP document's ad breaks: timeOffset "start" (or 00:00:00) is the preroll, "end" the postroll, a
 * time the midroll at that time; each break's ad tag addresses get the macros. Breaks at other offsets are
 * skipped.
 */
object VmapParser {

    fun parse(xml: String, forcePlayback: Boolean, macros: Map<String, String>): AdSet {
        val document = DocumentBuilderFactory.newInstance()
            .apply { isNamespaceAware = true }
            .newDocumentBuilder()
            .apply { setEntityResolver { _, _ -> InputSource(StringReader("")) } }
            .parse(InputSource(StringReader(xml)))
        val breaks = document.getElementsByTagNameNS("*", "AdBreak")
        return AdSet((0 until breaks.length).mapNotNull { i ->
            val adBreak = breaks.item(i) as Element
            val offset = adBreak.getAttribute("timeOffset")
            val (location, time) = when {
                offset == "start" -> "preroll" to 0
                offset == "end" -> "postroll" to -1
                offset.matches(Regex("\\d+:\\d+:\\d+(\\.\\d+)?")) ->
                    Vast.Ad.toMillisFrom(offset).let { if (it == 0) "preroll" to 0 else "midroll" to it }
                else -> return@mapNotNull null
            }
            val tags = adBreak.getElementsByTagNameNS("*", "AdTagURI")
            val urls = (0 until tags.length).mapNotNull { XmlUtil.getStringOrNull(tags.item(it)) }
                .filter { it.isNotEmpty() }
                .map { AdUrl.completeUrl(AdUrl.cleanUpUrl(AdUrl.replaceMacros(it, macros))) }
            AdSet.AdBreak(location, time, urls, forcePlayback)
        })
    }
}
