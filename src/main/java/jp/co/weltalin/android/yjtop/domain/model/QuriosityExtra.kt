/*
 * Abstract serializable base that fixes two integer fields, status and hotWord, at construction
 * for its subclasses.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

abstract class QuriosityExtra(val status: Int, val hotWord: Int) : Serializable {
    companion object {
        private const val serialVersionUID = -6908846029033893387L
    }
}
