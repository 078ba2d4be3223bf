package jp.co.weltalin.gyao.foundation

import org.w3c.dom.NamedNodeMap
import org.w3c.dom.Node
import org.w3c.dom.NodeList

/** Text reads of DOM nodes and attributes (trimmed), with a default for what is missing. */
object XmlUtil {

    @JvmStatic
    fun getStringOrNull(node: Node?): String? = node?.textContent?.trim()

    @JvmStatic
    fun getString(node: Node?, default: String): String = getStringOrNull(node) ?: default

    @JvmStatic
    fun getString(attributes: NamedNodeMap?, name: String, default: String): String =
        getStringOrNull(attributes?.getNamedItem(name)) ?: default

    /** The text of every node in the list, in order; an absent list gives an empty one. */
    @JvmStatic
    fun getStringList(nodeList: NodeList?): List<String> =
        if (nodeList == null) emptyList() else (0 until nodeList.length).mapNotNull { getStringOrNull(nodeList.item(it)) }
}
