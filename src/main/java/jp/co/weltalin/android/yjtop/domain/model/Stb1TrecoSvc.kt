/*
 * Wraps a single label string as Serializable value data.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class Stb1TrecoSvc(
        val label: String
) : Serializable
