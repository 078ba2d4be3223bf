/*
 * builder() hands out a new DeliveryLinkedScope on each call, next to a Type enum whose string
 * form comes from its constant names.
 */
package jp.co.weltalin.shared.analytics.link.feature

import jp.co.weltalin.shared.analytics.link.FeatureBuilder

object DeliveryLinkedStatus : FeatureBuilder<DeliveryLinkedScope> {
    override fun builder() = DeliveryLinkedScope()

    enum class Type {
        BEFORE_EXP,
        AFTER_EXP;

        // The string comes from the constant name, so BEFORE_EXP yields before_exp. Renaming a
        // constant changes the string it produces.
        val typeString: String
            get() = name.lowercase()
    }
}
