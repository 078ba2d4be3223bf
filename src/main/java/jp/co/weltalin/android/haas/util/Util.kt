/*
 * Exposes one shared Moshi adapter for JSON objects typed as String-keyed maps.
 */
package jp.co.weltalin.android.haas.util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

val OBJECT_MAPPER: JsonAdapter<Map<String, String>> = Moshi.Builder()
    .build()
    .adapter<Map<String, String>>(Map::class.java)
