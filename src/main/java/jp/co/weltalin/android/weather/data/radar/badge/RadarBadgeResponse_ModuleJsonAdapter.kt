/*
 * Converts between a JSON object with four string properties and RadarBadgeResponse.Module using
 * Moshi's streaming reader and writer. fromJson matches each property name to an index in the
 * options table and reads every value through one shared String adapter. It builds the module only
 * after the object is closed, so all four properties must be present and non-null. toJson writes
 * the same four names in a fixed order.
 */
package jp.co.weltalin.android.weather.data.radar.badge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

internal class RadarBadgeResponse_ModuleJsonAdapter(moshi: Moshi) :
    JsonAdapter<RadarBadgeResponse.Module>() {
  /**
   * The order of these names sets the indexes that selectName returns below: 0 is mode, 1 is id, 2
   * is label and 3 is color.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("mode", "id", "label", "color")

  /**
   * One String adapter is enough because all four properties are strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "mode")

  public override fun fromJson(reader: JsonReader): RadarBadgeResponse.Module {
    var mode: String? = null
    var id: String? = null
    var label: String? = null
    var color: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // A name not in options gives -1. A name that repeats overwrites the value read earlier.
      when (reader.selectName(options)) {
        0 -> mode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mode", "mode",
            reader)
        1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        2 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label",
            reader)
        3 -> color = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("color", "color",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value leaves the reader at the next property, so
          // unknown keys are ignored and do not fail the parse.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared is still null here, so the error is thrown only after the whole
    // object is read. For example, {"mode":"a","id":"b","label":"c"} fails on color.
    return RadarBadgeResponse.Module(
        mode = mode ?: throw Util.missingProperty("mode", "mode", reader),
        id = id ?: throw Util.missingProperty("id", "id", reader),
        label = label ?: throw Util.missingProperty("label", "label", reader),
        color = color ?: throw Util.missingProperty("color", "color", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RadarBadgeResponse.Module?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("mode")
    stringAdapter.toJson(writer, value_.mode)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("label")
    stringAdapter.toJson(writer, value_.label)
    writer.name("color")
    stringAdapter.toJson(writer, value_.color)
    writer.endObject()
  }

  /**
   * 47 is the exact length of the built text: 21 characters for "GeneratedJsonAdapter(", 25 for
   * the class name and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("RadarBadgeResponse.Module").append(')')
    }
}
