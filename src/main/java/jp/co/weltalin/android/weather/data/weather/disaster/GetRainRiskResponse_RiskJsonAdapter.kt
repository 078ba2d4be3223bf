/*
 * Converts a single rain-risk Risk object to and from JSON. It handles four keys: "Type", "Code",
 * "Text" and "Description". The three text fields share one String adapter, and "Description" gets
 * its own nested adapter. Reading fills four nullable locals and builds Risk from them. Writing
 * emits all four keys in a fixed order.
 */
package jp.co.weltalin.android.weather.data.weather.disaster

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class GetRainRiskResponse_RiskJsonAdapter(moshi: Moshi) : JsonAdapter<GetRainRiskResponse.Risk>()
    {
  /**
   * The position of a key in this table is the branch taken in fromJson; for example "Text" gives
   * 2 and is stored in text.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Type", "Code",
      "Text", "Description")

  /**
   * One String adapter serves type, code and text alike.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val descriptionAdapter: JsonAdapter<GetRainRiskResponse.Description> =
      moshi.adapter(GetRainRiskResponse.Description::class.java, emptySet(), "description")

  override fun fromJson(reader: JsonReader): GetRainRiskResponse.Risk {
    // Each of these four values stays null when its key is missing, and no missing-property error
    // is raised. A repeated key overwrites the earlier value.
    var type: String? = null
    var code: String? = null
    var text: String? = null
    var description: GetRainRiskResponse.Description? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> type = stringAdapter.fromJson(reader)
        1 -> code = stringAdapter.fromJson(reader)
        2 -> text = stringAdapter.fromJson(reader)
        3 -> description = descriptionAdapter.fromJson(reader)
        else -> {
          // Unknown keys such as a fifth field are consumed whole, so any nested objects they hold
          // are skipped.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return GetRainRiskResponse.Risk(
        type = type,
        code = code,
        text = text,
        description = description
    )
  }

  override fun toJson(writer: JsonWriter, value_: GetRainRiskResponse.Risk?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Keys are written in table order, so the output always has Type, Code, Text, Description.
    writer.name("Type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("Code")
    stringAdapter.toJson(writer, value_.code)
    writer.name("Text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("Description")
    descriptionAdapter.toJson(writer, value_.description)
    writer.endObject()
  }

  override fun toString(): String = buildString(46) {
    append("GeneratedJsonAdapter(").append("GetRainRiskResponse.Risk").append(')')
  }
}
