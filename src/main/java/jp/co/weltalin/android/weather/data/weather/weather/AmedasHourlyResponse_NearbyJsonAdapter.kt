/*
 * Converts AmedasHourlyResponse.Nearby, an object that holds one hourly map, to and from JSON
 * through Moshi. fromJson keeps only the hourly value and skips every other name. toJson writes
 * that single name back. The map adapter is built in the same way and with the same
 * AssumeNoDataIfArray annotation as the hourly field in the outer response adapter.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import jp.co.weltalin.android.weather.data.network.moshi.AssumeNoDataIfArray

class AmedasHourlyResponse_NearbyJsonAdapter(moshi: Moshi) : JsonAdapter<AmedasHourlyResponse.Nearby>() {

	private val options: JsonReader.Options = JsonReader.Options.of("hourly")

	private val hourlyAdapter: JsonAdapter<Map<String, List<AmedasHourlyResponse.Hourly>>> = run {
		val hourlyType = Types.newParameterizedType(
			List::class.java, AmedasHourlyResponse.Hourly::class.java)
		moshi.adapter(
			Types.newParameterizedType(Map::class.java, String::class.java, hourlyType),
			setOf<Annotation>(AssumeNoDataIfArray()), "hourly")
	}


	override fun toString(): String = buildString(49) {
		append("GeneratedJsonAdapter(").append("AmedasHourlyResponse.Nearby").append(')')
	}

	override fun fromJson(reader: JsonReader): AmedasHourlyResponse.Nearby {
		// Stays null when the key is absent, so an empty object {} yields Nearby(hourly = null).
		var hourly: Map<String, List<AmedasHourlyResponse.Hourly>>? = null

		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				// If hourly appears more than once, the last value read replaces the earlier ones.
				0 -> hourly = hourlyAdapter.fromJson(reader)

				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		return AmedasHourlyResponse.Nearby(
			hourly = hourly)
	}

	/**
	 * A null Nearby throws here; only the fields of a non-null value are written.
	 */
	override fun toJson(writer: JsonWriter, value_: AmedasHourlyResponse.Nearby?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("hourly")
		hourlyAdapter.toJson(writer, value_.hourly)
		writer.endObject()
	}
}
