/*
 * Keeps a mutable list of push types and finds them by id to read, set or delete their optin flag.
 * update() swaps in a new list, carries each old optin over to the entry with the same id, and
 * reports whether any id is new. Every lookup goes through findPushType, a linear scan that
 * returns the first match, so with duplicate ids only the first entry is read or changed.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

class PersonalPushTypes : Serializable {

    constructor() {
        pushTypes = mutableListOf()
    }

    constructor(pushTypes: List<PersonalPushType>) {
        this.pushTypes = pushTypes.toMutableList()
    }

    @JvmField
    var pushTypes: MutableList<PersonalPushType>

    fun delete(typeId: String): Boolean {
        val type = find(typeId) ?: return false  // not found

        return pushTypes.remove(type)
    }

    fun find(typeId: String): PersonalPushType? = findPushType(pushTypes, typeId)

    /**
     * An unknown id reads as false, the same as opted out.
     */
    fun getOptin(typeId: String): Boolean {
        val type = find(typeId) ?: return false  // not found

        return type.optin
    }

    /**
     * Returns false and changes nothing when the id is unknown.
     */
    fun setOptin(typeId: String, optin: Boolean): Boolean {
        val type = find(typeId) ?: return false  // not found

        type.optin = optin

        return true
    }

    fun update(newPushTypes: List<PersonalPushType>): Boolean {
        // The old list is kept so its optins can be copied and its ids compared with the new ones.
        val oldPushTypes = pushTypes
        this.pushTypes = newPushTypes.toMutableList()
        // This sets optin on the caller's element objects, since toMutableList copies only the
        // list. Example: old [a true, b], new [a false, c] gives a true and drops b. c keeps its
        // own value and makes update return true. Removing b alone returns false.
        copyOptins(oldPushTypes, this.pushTypes)
        val addedTypes = excludePushTypes(this.pushTypes, oldPushTypes)
        return addedTypes.isNotEmpty()
    }

    companion object {

        private const val serialVersionUID = 2228653698595214172

        /**
         * 新旧PushType間でoptin項目だけをコピーする
         *
         * @param from 元となるPushType
         * @param to   optinをコピーしたい新しいPushType
         */
        private fun copyOptins(from: List<PersonalPushType>, to: List<PersonalPushType>) {
            for (typeA in from) {
                val typeB = findPushType(to, typeA.id)
                typeB?.optin = typeA.optin
            }
        }

        private fun excludePushTypes(types: List<PersonalPushType>, excludes: List<PersonalPushType>): MutableList<PersonalPushType> {
            val results: MutableList<PersonalPushType> = mutableListOf()
            for (type in types) {
                if (findPushType(excludes, type.id) == null) {
                    results.add(type)
                }
            }
            return results
        }

        private fun findPushType(pushTypes: List<PersonalPushType>, typeId: String): PersonalPushType? {
            for (type in pushTypes) {
                if (typeId == type.id) {
                    return type
                }
            }

            return null
        }
    }
}
