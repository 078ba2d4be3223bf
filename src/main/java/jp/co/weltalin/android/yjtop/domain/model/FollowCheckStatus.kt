/*
 * Serializable list of per-entity follow flags. isValid is true only when at least one entity is
 * present, so an empty list counts as invalid.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class FollowCheckStatus(val entity: List<Entity>) : Serializable {

    companion object {
        /**
         * A fixed version id lets previously serialized instances still load; changing it breaks
         * reading them.
         */
        private const val serialVersionUID = -6231196568244766235L
    }

    fun isValid(): Boolean {
        return entity.isNotEmpty()
    }

    data class Entity(val entityId: String,
                      val isFollow: Boolean) : Serializable {

        companion object {
            private const val serialVersionUID = 3364615927290143521L
        }
    }
}
