package jp.co.weltalin.android.yjtop.network.api.model

import java.io.Serializable

/**
 * A response of the BFF (backend for frontend) API: its modules in the order the server sent them.
 */
data class Bff(
    val modules: List<BffModule> = emptyList()
) : Serializable
