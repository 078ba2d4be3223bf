/*
 * Converts AmedasHourlyResponse.Hourly to and from JSON through Moshi. fromJson gathers date, time
 * and temperature into nullable locals while it scans the object. It checks the two required
 * fields only after endObject. toJson writes all three fields back in a fixed order. One non-null
 * string adapter serves both date and time, and a nullable one serves temperature.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AmedasHourlyResponse_HourlyJsonAdapter(moshi: Moshi) : JsonAdapter<AmedasHourlyResponse.Hourly>() {

	private val options: JsonReader.Options = JsonReader.Options.of("date", "time", "temperature")

	private val stringAdapter: JsonAdapter<String> = moshi.adapter(
		String::class.java,
		emptySet(), "date")

	private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
		String::class.java,
		emptySet(), "temperature")


	override fun toString(): String = buildString(49) {
		append("GeneratedJsonAdapter(").append("AmedasHourlyResponse.Hourly").append(')')
	}

	override fun fromJson(reader: JsonReader): AmedasHourlyResponse.Hourly {
		var date: String? = null
		var time: String? = null
		var temperature: String? = null

		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				// An explicit JSON null for date fails at once with unexpectedNull, before the
				// rest of the object is read.
				0 -> date = stringAdapter.fromJson(reader)
				           ?: throw Util.unexpectedNull("date", "date", reader)

				1 -> time = stringAdapter.fromJson(reader)
				           ?: throw Util.unexpectedNull("time", "time", reader)

				// A JSON null and an absent key both leave temperature null.
				2 -> temperature = nullableStringAdapter.fromJson(reader)

				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// A required key that never appeared fails here: for example, {"time":"10:00"} reaches
		// this point with date still null and throws missingProperty for date.
		return AmedasHourlyResponse.Hourly(
			date = date ?: throw Util.missingProperty("date", "date", reader),
			time = time ?: throw Util.missingProperty("time", "time", reader),
			temperature = temperature)
	}

	/**
	 * All three names are always written, including temperature when it is null.
	 */
	override fun toJson(writer: JsonWriter, value_: AmedasHourlyResponse.Hourly?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("date")
		stringAdapter.toJson(writer, value_.date)
		writer.name("time")
		stringAdapter.toJson(writer, value_.time)
		writer.name("temperature")
		nullableStringAdapter.toJson(writer, value_.temperature)
		writer.endObject()
	}
}
