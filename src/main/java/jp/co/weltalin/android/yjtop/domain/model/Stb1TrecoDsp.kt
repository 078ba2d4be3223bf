/*
 * A serializable holder for one name string, carried in Stb1Treco's dsp field.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class Stb1TrecoDsp(
        val name: String
) : Serializable
