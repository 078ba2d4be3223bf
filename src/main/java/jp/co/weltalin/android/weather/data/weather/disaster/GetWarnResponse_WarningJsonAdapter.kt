/*
 * Maps one JSON warning object with the keys "Announce" and "Kind" to GetWarnResponse.Warning and
 * back. fromJson reads the keys in any order through nested adapters that Moshi supplies when this
 * adapter is built, and only checks for a missing Announce after the closing brace; toJson writes
 * both keys in a fixed order.
 */
package jp.co.weltalin.android.weather.data.weather.disaster

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetWarnResponse_WarningJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GetWarnResponse.Warning>() {

  private val options: JsonReader.Options = JsonReader.Options.of("Announce", "Kind")

  private val announceAdapter: JsonAdapter<GetWarnResponse.Announce> =
    moshi.adapter(GetWarnResponse.Announce::class.java, emptySet(), "announce")

  private val kindListAdapter: JsonAdapter<List<GetWarnResponse.Kind>?> =
    moshi.adapter(Types.newParameterizedType(List::class.java, GetWarnResponse.Kind::class.java),
        emptySet(), "kind")

  override fun fromJson(reader: JsonReader): GetWarnResponse.Warning {
    var announce: GetWarnResponse.Announce? = null
    var kind: List<GetWarnResponse.Kind>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options (0 for "Announce", 1 for "Kind") or -1 for
      // any other key, so the when branches must follow the order of options.
      when (reader.selectName(options)) {
        0 -> announce = announceAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("announce", "Announce", reader)
        1 -> kind = kindListAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return GetWarnResponse.Warning(
        announce = announce ?: throw Util.missingProperty("announce", "Announce", reader),
        kind = kind
    )
  }

  override fun toJson(writer: JsonWriter, value_: GetWarnResponse.Warning?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Announce")
    announceAdapter.toJson(writer, value_.announce)
    writer.name("Kind")
    kindListAdapter.toJson(writer, value_.kind)
    writer.endObject()
  }

  /**
   * 45 is the exact output length: 21 characters for the prefix, 23 for the type name and 1 for
   * the closing parenthesis.
   */
  override fun toString(): String = buildString(45) {
    append("GeneratedJsonAdapter(").append("GetWarnResponse.Warning").append(')')
  }
}
