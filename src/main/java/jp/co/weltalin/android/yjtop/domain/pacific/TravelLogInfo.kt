/*
 * An interface exposing a single type property taken from its nested three-value Type enum.
 */
package jp.co.weltalin.android.yjtop.domain.pacific

interface TravelLogInfo {

    enum class Type {
        NATIVE, ADIMARK, BROWSER
    }

    val type: Type
}
