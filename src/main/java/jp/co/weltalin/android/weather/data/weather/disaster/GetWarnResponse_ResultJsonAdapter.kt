/*
 * Converts GetWarnResponse.Result to and from a JSON object with seven required keys: four strings
 * (Name, PrefCode, RefTime, Headline) and three Warning objects (EmergencyWarning, Warning,
 * Advisory). fromJson scans the keys in whatever order they arrive, sends each to the string or
 * Warning adapter by its index in options, skips unknown keys, and checks after endObject that
 * every field was seen. toJson writes all seven keys in the order they are listed in options. A
 * missing or JSON-null field makes reading fail, so a partial Result is never built.
 */
package jp.co.weltalin.android.weather.data.weather.disaster

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetWarnResponse_ResultJsonAdapter(moshi: Moshi) : JsonAdapter<GetWarnResponse.Result>() {
    /**
     * selectName returns positions in this list, from 0 for "Name" to 6 for "Advisory", and the
     * when branches depend on that order; for example, "RefTime" yields 2 and fills refTime.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Name", "PrefCode", "RefTime", "Headline", "EmergencyWarning", "Warning", "Advisory")

    /**
     * This one String adapter handles name, prefCode, refTime and headline; Moshi keys adapters by
     * type and qualifiers, so the "name" label does not bind it to a single field.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * This adapter is likewise shared by emergencyWarning, warning and advisory, all of type
     * GetWarnResponse.Warning.
     */
    private val warningAdapter: JsonAdapter<GetWarnResponse.Warning> = moshi.adapter(GetWarnResponse.Warning::class.java, emptySet(), "emergencyWarning")

    override fun toJson(writer: JsonWriter, value: GetWarnResponse.Result?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Name")
        stringAdapter.toJson(writer, value.name)
        writer.name("PrefCode")
        stringAdapter.toJson(writer, value.prefCode)
        writer.name("RefTime")
        stringAdapter.toJson(writer, value.refTime)
        writer.name("Headline")
        stringAdapter.toJson(writer, value.headline)
        writer.name("EmergencyWarning")
        warningAdapter.toJson(writer, value.emergencyWarning)
        writer.name("Warning")
        warningAdapter.toJson(writer, value.warning)
        writer.name("Advisory")
        warningAdapter.toJson(writer, value.advisory)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): GetWarnResponse.Result? {
        var name: String? = null
        // There are seven flags, one per key, each recording that its field arrived with a
        // non-null value; they let the constructor call tell a missing key from a field not yet
        // read.
        var hasName0 = false
        var prefCode: String? = null
        var hasPrefCode1 = false
        var refTime: String? = null
        var hasRefTime2 = false
        var headline: String? = null
        var hasHeadline3 = false
        var emergencyWarning: GetWarnResponse.Warning? = null
        var hasEmergencyWarning4 = false
        var warning: GetWarnResponse.Warning? = null
        var hasWarning5 = false
        var advisory: GetWarnResponse.Warning? = null
        var hasAdvisory6 = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "Name", reader)
                    }
                    hasName0 = true
                }
                1 -> {
                    prefCode = stringAdapter.fromJson(reader)
                    if (prefCode == null) {
                        throw Util.unexpectedNull("prefCode", "PrefCode", reader)
                    }
                    hasPrefCode1 = true
                }
                2 -> {
                    refTime = stringAdapter.fromJson(reader)
                    if (refTime == null) {
                        throw Util.unexpectedNull("refTime", "RefTime", reader)
                    }
                    hasRefTime2 = true
                }
                3 -> {
                    headline = stringAdapter.fromJson(reader)
                    if (headline == null) {
                        throw Util.unexpectedNull("headline", "Headline", reader)
                    }
                    hasHeadline3 = true
                }
                4 -> {
                    // The Warning adapter parses the nested object completely before this null
                    // check, so an error inside it is thrown from this call.
                    emergencyWarning = warningAdapter.fromJson(reader)
                    if (emergencyWarning == null) {
                        throw Util.unexpectedNull("emergencyWarning", "EmergencyWarning", reader)
                    }
                    hasEmergencyWarning4 = true
                }
                5 -> {
                    warning = warningAdapter.fromJson(reader)
                    if (warning == null) {
                        throw Util.unexpectedNull("warning", "Warning", reader)
                    }
                    hasWarning5 = true
                }
                6 -> {
                    advisory = warningAdapter.fromJson(reader)
                    if (advisory == null) {
                        throw Util.unexpectedNull("advisory", "Advisory", reader)
                    }
                    hasAdvisory6 = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Kotlin evaluates the arguments in order, so when several keys are missing the error
        // names the first one, for example name before advisory.
        return GetWarnResponse.Result(
                name = if (hasName0) name!! else throw Util.missingProperty("name", "Name", reader),
                prefCode = if (hasPrefCode1) prefCode!! else throw Util.missingProperty("prefCode", "PrefCode", reader),
                refTime = if (hasRefTime2) refTime!! else throw Util.missingProperty("refTime", "RefTime", reader),
                headline = if (hasHeadline3) headline!! else throw Util.missingProperty("headline", "Headline", reader),
                emergencyWarning = if (hasEmergencyWarning4) emergencyWarning!! else throw Util.missingProperty("emergencyWarning", "EmergencyWarning", reader),
                warning = if (hasWarning5) warning!! else throw Util.missingProperty("warning", "Warning", reader),
                advisory = if (hasAdvisory6) advisory!! else throw Util.missingProperty("advisory", "Advisory", reader)
        )
    }

    /**
     * 44 = 21 for the prefix + 22 for "GetWarnResponse.Result" + 1.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("GetWarnResponse.Result").append(')')
    }
}
