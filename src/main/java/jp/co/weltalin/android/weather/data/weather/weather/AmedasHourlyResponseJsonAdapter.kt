/*
 * Reads and writes AmedasHourlyResponse through Moshi by matching its two JSON names against
 * delegate adapters that are built once in the constructor. fromJson walks the object and sends
 * each known name to the adapter for that field. It skips every other name and then builds the
 * response from whatever was found. toJson writes both names back in a fixed order through the
 * same delegates, which are looked up with an AssumeNoDataIfArray annotation set that matches the
 * model's field annotations.
 */
package jp.co.weltalin.android.weather.data.weather.weather

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import jp.co.weltalin.android.weather.data.network.moshi.AssumeNoDataIfArray

class AmedasHourlyResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AmedasHourlyResponse>() {

	/**
	 * The position of each name here sets the index that selectName returns, so 0 means hourly and
	 * 1 means nearby; reordering these names without reordering the when branches would swap the
	 * fields.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("hourly", "nearby")

	/**
	 * Builds the Map<String, List<Hourly>> type in two steps because Kotlin generics are erased
	 * and Moshi needs a runtime Type; the trailing "hourly" only labels the lookup.
	 */
	private val nullableMapOfStringListOfHourlyAtAssumeNoDataIfArrayAdapter: JsonAdapter<Map<String, List<AmedasHourlyResponse.Hourly>>> = run {
		val hourlyType = Types.newParameterizedType(
			List::class.java, AmedasHourlyResponse.Hourly::class.java)
		moshi.adapter(
			Types.newParameterizedType(Map::class.java, String::class.java, hourlyType),
			setOf<Annotation>(AssumeNoDataIfArray()), "hourly")
	}

	private val nullableNearbyAtAssumeNoDataIfArrayAdapter: JsonAdapter<AmedasHourlyResponse.Nearby?> = moshi.adapter(
		AmedasHourlyResponse.Nearby::class.java,
		setOf<Annotation>(AssumeNoDataIfArray()), "nearby")


	override fun toString(): String = buildString(42) {
		append("GeneratedJsonAdapter(").append("AmedasHourlyResponse").append(')')
	}

	override fun fromJson(reader: JsonReader): AmedasHourlyResponse {
		// Both locals start as null, so an absent key leaves that field null instead of failing,
		// and a repeated key keeps the last value read.
		var hourly: Map<String, List<AmedasHourlyResponse.Hourly>>? = null
		var nearby: AmedasHourlyResponse.Nearby? = null

		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> hourly = nullableMapOfStringListOfHourlyAtAssumeNoDataIfArrayAdapter.fromJson(reader)

				1 -> nearby = nullableNearbyAtAssumeNoDataIfArrayAdapter.fromJson(reader)

				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					// skipValue must follow skipName, or the reader would try to read the skipped
					// value as the next name.
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		return AmedasHourlyResponse(
			hourly = hourly,
			nearby = nearby)
	}

	/**
	 * Always emits both names, even when a field is null; how a null field is written depends on
	 * the delegate adapters and the writer's settings.
	 */
	override fun toJson(writer: JsonWriter, value_: AmedasHourlyResponse?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("hourly")
		nullableMapOfStringListOfHourlyAtAssumeNoDataIfArrayAdapter.toJson(writer, value_.hourly)
		writer.name("nearby")
		nullableNearbyAtAssumeNoDataIfArrayAdapter.toJson(writer, value_.nearby)
		writer.endObject()
	}
}
