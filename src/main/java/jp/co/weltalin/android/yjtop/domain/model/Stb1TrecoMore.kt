/*
 * Pairs a label with a URL as Serializable value data.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class Stb1TrecoMore(
        val label: String,
        val url: String
) : Serializable
