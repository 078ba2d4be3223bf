/*
 * Provides a second, module-internal Moshi adapter that reads and writes JSON arrays as lists of
 * Myspot.
 */
package jp.co.weltalin.android.haas.storevisit.logging.debug.util

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import jp.co.weltalin.android.haas.storevisit.logging.model.Myspot

private val objectType = Types.newParameterizedType(MutableList::class.java, Myspot::class.java)
internal val OBJECT_MAPPER = Moshi.Builder().build().adapter<List<Myspot>>(objectType)
