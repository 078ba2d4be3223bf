/*
 * Returns the shared match counter's value at the time call runs, not at construction.
 */
package jp.co.weltalin.android.yjtop.application.bookmark

import kotlin.jvm.internal.Ref
import java.util.concurrent.Callable

internal class CountSupplier(private val matchCount: Ref.IntRef) : Callable<Int> {
    override fun call(): Int {
        return matchCount.element
    }
}
