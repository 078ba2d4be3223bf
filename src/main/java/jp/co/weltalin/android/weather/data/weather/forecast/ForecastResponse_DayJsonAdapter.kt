/*
 * Converts one day's forecast object to ForecastResponse.Day and back. fromJson collects eleven
 * keys in any order into local variables, then after the closing brace requires date, refTime,
 * weather, temp and probPrecip, leaving the other six nullable; toJson writes all eleven in the
 * order of options. Nested weather, temperature and precipitation-detail values go through
 * adapters that Moshi must be able to supply when this adapter is constructed.
 */
package jp.co.weltalin.android.weather.data.weather.forecast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ForecastResponse_DayJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ForecastResponse.Day>() {

  /**
   * Each key's position is the index selectName returns and the number its when branch matches,
   * from 0 for "date" to 10 for "reliability".
   */
  private val options: JsonReader.Options = JsonReader.Options.of("date", "refTime", "weather",
      "temp", "probPrecip", "probPrecipDetail", "wind", "wave", "sunrise", "sunset", "reliability")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "date")

  private val weatherAdapter: JsonAdapter<ForecastResponse.Weather> =
    moshi.adapter(ForecastResponse.Weather::class.java, emptySet(), "weather")

  private val tempAdapter: JsonAdapter<ForecastResponse.Temp> =
    moshi.adapter(ForecastResponse.Temp::class.java, emptySet(), "temp")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "probPrecip")

  private val precipDetailListAdapter:
      JsonAdapter<List<ForecastResponse.PrecipDetail>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ForecastResponse.PrecipDetail::class.java), emptySet(), "probPrecipDetail")

  /**
   * Same String lookup as stringAdapter; only the declared type differs, which lets a null result
   * be assigned to the optional fields without a check.
   */
  private val optionalStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "wind")

  override fun fromJson(reader: JsonReader): ForecastResponse.Day {
    var date: String? = null
    var refTime: String? = null
    var weather: ForecastResponse.Weather? = null
    var temp: ForecastResponse.Temp? = null
    var probPrecip: Int? = null
    var probPrecipDetail: List<ForecastResponse.PrecipDetail>? = null
    var wind: String? = null
    var wave: String? = null
    var sunrise: String? = null
    var sunset: String? = null
    var reliability: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key present with null fails at once, and a key left out is caught only after
        // endObject. For example, {"date":null} throws here, while an object lacking "temp" is
        // read to the end and then throws when the result is built.
        0 -> date = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date",
            reader)

        1 -> refTime = stringAdapter.fromJson(reader)
        ?: throw Util.unexpectedNull("refTime", "refTime", reader)

        2 -> weather = weatherAdapter.fromJson(reader)
        ?: throw Util.unexpectedNull("weather", "weather", reader)

        3 -> temp = tempAdapter.fromJson(reader)
        ?: throw Util.unexpectedNull("temp", "temp", reader)

        4 -> probPrecip = intAdapter.fromJson(reader)
        ?: throw Util.unexpectedNull("probPrecip", "probPrecip", reader)

        // From here on each key is optional: an absent key leaves its field null, and a repeated
        // key keeps its last value.
        5 -> probPrecipDetail = precipDetailListAdapter.fromJson(reader)
        6 -> wind = optionalStringAdapter.fromJson(reader)
        7 -> wave = optionalStringAdapter.fromJson(reader)
        8 -> sunrise = optionalStringAdapter.fromJson(reader)
        9 -> sunset = optionalStringAdapter.fromJson(reader)
        10 -> reliability = optionalStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ForecastResponse.Day(
        date = date ?: throw Util.missingProperty("date", "date", reader),
        refTime = refTime ?: throw Util.missingProperty("refTime", "refTime", reader),
        weather = weather ?: throw Util.missingProperty("weather", "weather", reader),
        temp = temp ?: throw Util.missingProperty("temp", "temp", reader),
        probPrecip = probPrecip ?: throw Util.missingProperty("probPrecip", "probPrecip", reader),
        probPrecipDetail = probPrecipDetail,
        wind = wind,
        wave = wave,
        sunrise = sunrise,
        sunset = sunset,
        reliability = reliability
    )
  }

  /**
   * Every key is written, the optional ones too, in the order of options, so a round trip keeps
   * the key order but does not reproduce unknown keys skipped on reading.
   */
  override fun toJson(writer: JsonWriter, value_: ForecastResponse.Day?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("date")
    stringAdapter.toJson(writer, value_.date)
    writer.name("refTime")
    stringAdapter.toJson(writer, value_.refTime)
    writer.name("weather")
    weatherAdapter.toJson(writer, value_.weather)
    writer.name("temp")
    tempAdapter.toJson(writer, value_.temp)
    writer.name("probPrecip")
    intAdapter.toJson(writer, value_.probPrecip)
    writer.name("probPrecipDetail")
    precipDetailListAdapter.toJson(writer, value_.probPrecipDetail)
    writer.name("wind")
    optionalStringAdapter.toJson(writer, value_.wind)
    writer.name("wave")
    optionalStringAdapter.toJson(writer, value_.wave)
    writer.name("sunrise")
    optionalStringAdapter.toJson(writer, value_.sunrise)
    writer.name("sunset")
    optionalStringAdapter.toJson(writer, value_.sunset)
    writer.name("reliability")
    optionalStringAdapter.toJson(writer, value_.reliability)
    writer.endObject()
  }

  /**
   * 42 is the exact length: 21 for the prefix, 20 for the type name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(42) {
    append("GeneratedJsonAdapter(").append("ForecastResponse.Day").append(')')
  }
}
