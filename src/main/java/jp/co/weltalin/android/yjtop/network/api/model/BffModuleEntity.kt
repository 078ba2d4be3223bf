/*
 * Lets an entity check itself and, recursively, every child entity for validity.
 */
package jp.co.weltalin.android.yjtop.network.api.model

interface BffModuleEntity {
    fun isValid(): Boolean
    fun childEntities(): List<BffModuleEntity>
    fun areAllValid(): Boolean = isValid() && childEntities().all { it.areAllValid() }
}
