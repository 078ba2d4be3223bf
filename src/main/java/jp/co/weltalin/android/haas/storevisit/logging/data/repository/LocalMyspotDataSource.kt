/*
 * Builds a Moshi adapter that converts between JSON arrays and lists of Myspot, visible only
 * inside this module.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.repository

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import jp.co.weltalin.android.haas.storevisit.logging.model.Myspot

private val objectType = Types.newParameterizedType(MutableList::class.java, Myspot::class.java)
internal val OBJECT_MAPPER = Moshi.Builder().build().adapter<List<Myspot>>(objectType)
