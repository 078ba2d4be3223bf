/*
 * Converts one hourly forecast object to ForecastResponse.Hour and back. fromJson reads ten keys
 * in any order and rejects an explicit null for any of them at once. After the closing brace it
 * throws for whichever key is absent, so every field of the result is non-null. Weather,
 * precipitation, wind direction and wind speed go through nested adapters that Moshi resolves when
 * this adapter is built, and toJson writes the ten keys in the order of options.
 */
package jp.co.weltalin.android.weather.data.weather.forecast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ForecastResponse_HourJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ForecastResponse.Hour>() {

  /**
   * selectName gives each key its index here, from 0 for "time" through 9 for "snowFall", and the
   * when branches use those same numbers; "temp", "humidity" and "snowFall" sit at 7 to 9 even
   * though they share intAdapter with "probPrecip" at 4.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("time", "refTime", "weather",
      "precip", "probPrecip", "windDirection", "windSpeed", "temp", "humidity", "snowFall")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "time")

  private val weatherAdapter: JsonAdapter<ForecastResponse.Weather> =
    moshi.adapter(ForecastResponse.Weather::class.java, emptySet(), "weather")

  private val precipAdapter: JsonAdapter<ForecastResponse.Precip> =
    moshi.adapter(ForecastResponse.Precip::class.java, emptySet(), "precip")

  /**
   * One Int adapter serves probPrecip, temp, humidity and snowFall, just as stringAdapter serves
   * both time and refTime.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "probPrecip")

  private val windDirectionAdapter: JsonAdapter<ForecastResponse.WindDirection> =
    moshi.adapter(ForecastResponse.WindDirection::class.java, emptySet(), "windDirection")

  private val windSpeedAdapter: JsonAdapter<ForecastResponse.WindSpeed> =
    moshi.adapter(ForecastResponse.WindSpeed::class.java, emptySet(), "windSpeed")

  override fun fromJson(reader: JsonReader): ForecastResponse.Hour {
    // Each local starts null, so after the loop a null means the key never appeared, because
    // explicit nulls are rejected on read; the Int values are held boxed for the same reason.
    var time: String? = null
    var refTime: String? = null
    var weather: ForecastResponse.Weather? = null
    var precip: ForecastResponse.Precip? = null
    var probPrecip: Int? = null
    var windDirection: ForecastResponse.WindDirection? = null
    var windSpeed: ForecastResponse.WindSpeed? = null
    var temp: Int? = null
    var humidity: Int? = null
    var snowFall: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // For example, {"time":null} throws here, naming the time property in the exception,
        // before any later key is read.
        0 -> time = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time",
            reader)

        1 -> refTime = stringAdapter.fromJson(reader)
        ?: throw Util.unexpectedNull("refTime", "refTime", reader)

        2 -> weather = weatherAdapter.fromJson(reader)
        ?: throw Util.unexpectedNull("weather", "weather", reader)

        3 -> precip = precipAdapter.fromJson(reader)
        ?: throw Util.unexpectedNull("precip", "precip", reader)

        4 -> probPrecip = intAdapter.fromJson(reader)
        ?: throw Util.unexpectedNull("probPrecip", "probPrecip", reader)

        5 -> windDirection = windDirectionAdapter.fromJson(reader)
        ?: throw Util.unexpectedNull("windDirection", "windDirection", reader)

        6 -> windSpeed = windSpeedAdapter.fromJson(reader)
        ?: throw Util.unexpectedNull("windSpeed", "windSpeed", reader)

        7 -> temp = intAdapter.fromJson(reader)
        ?: throw Util.unexpectedNull("temp", "temp", reader)

        8 -> humidity = intAdapter.fromJson(reader)
        ?: throw Util.unexpectedNull("humidity", "humidity", reader)

        9 -> snowFall = intAdapter.fromJson(reader)
        ?: throw Util.unexpectedNull("snowFall", "snowFall", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Built only after endObject, so an object lacking, say, "windSpeed" is read to its end before
    // missingProperty throws; when all ten keys are present, none of these checks fires.
    return ForecastResponse.Hour(
        time = time ?: throw Util.missingProperty("time", "time", reader),
        refTime = refTime ?: throw Util.missingProperty("refTime", "refTime", reader),
        weather = weather ?: throw Util.missingProperty("weather", "weather", reader),
        precip = precip ?: throw Util.missingProperty("precip", "precip", reader),
        probPrecip = probPrecip ?: throw Util.missingProperty("probPrecip", "probPrecip", reader),
        windDirection = windDirection ?: throw Util.missingProperty("windDirection",
            "windDirection", reader),
        windSpeed = windSpeed ?: throw Util.missingProperty("windSpeed", "windSpeed", reader),
        temp = temp ?: throw Util.missingProperty("temp", "temp", reader),
        humidity = humidity ?: throw Util.missingProperty("humidity", "humidity", reader),
        snowFall = snowFall ?: throw Util.missingProperty("snowFall", "snowFall", reader)
    )
  }

  /**
   * All ten keys are written in the fixed order of options, and unknown keys skipped on reading
   * are not reproduced.
   */
  override fun toJson(writer: JsonWriter, value_: ForecastResponse.Hour?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("time")
    stringAdapter.toJson(writer, value_.time)
    writer.name("refTime")
    stringAdapter.toJson(writer, value_.refTime)
    writer.name("weather")
    weatherAdapter.toJson(writer, value_.weather)
    writer.name("precip")
    precipAdapter.toJson(writer, value_.precip)
    writer.name("probPrecip")
    intAdapter.toJson(writer, value_.probPrecip)
    writer.name("windDirection")
    windDirectionAdapter.toJson(writer, value_.windDirection)
    writer.name("windSpeed")
    windSpeedAdapter.toJson(writer, value_.windSpeed)
    writer.name("temp")
    intAdapter.toJson(writer, value_.temp)
    writer.name("humidity")
    intAdapter.toJson(writer, value_.humidity)
    writer.name("snowFall")
    intAdapter.toJson(writer, value_.snowFall)
    writer.endObject()
  }

  /**
   * 43 is the exact length: 21 for the prefix, 21 for the type name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(43) {
    append("GeneratedJsonAdapter(").append("ForecastResponse.Hour").append(')')
  }
}
