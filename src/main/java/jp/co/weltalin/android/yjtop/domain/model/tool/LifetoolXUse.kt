package jp.co.weltalin.android.yjtop.domain.model.tool

import java.io.Serializable

/**
 * A tool another service offers on the lifetool grid (cross-use), with the log ids of the offer:
 * scenario ([sid]), offer ([oid]) and aggregate ([agid]).
 */
data class LifetoolXUse(val toolId: String, val sid: String, val oid: String, val agid: String) : Serializable
