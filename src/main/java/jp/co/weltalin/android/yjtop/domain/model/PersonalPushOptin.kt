/*
 * Serializable holder for an optional list of ignored service names.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

class PersonalPushOptin(
        ignoredServices: List<String>?
) : Serializable {

    @JvmField
    val ignoredServices: List<String>? = ignoredServices?.toList()

    companion object {

        private const val serialVersionUID = 5861129935526238920
    }
}
