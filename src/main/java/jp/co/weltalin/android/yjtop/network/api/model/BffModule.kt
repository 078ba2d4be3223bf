/*
 * Pairs a module name string with one BffModuleEntity as a Serializable value.
 */
package jp.co.weltalin.android.yjtop.network.api.model

import java.io.Serializable

data class BffModule(
    val moduleName: String,
    val entity: BffModuleEntity
) : Serializable
