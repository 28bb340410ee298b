/*
 * Converts AdsDto to and from a JSON object with the keys trackingEnabled and edfa, using a
 * Boolean delegate and a nullable String delegate from the shared Moshi instance. fromJson
 * collects both values and then calls the constructor directly, and toJson writes the two keys in
 * the same order.
 */
package com.qonversion.android.sdk.dto.device

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

internal class AdsDtoJsonAdapter(moshi: Moshi) : JsonAdapter<AdsDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "trackingEnabled",
        "edfa",
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType,
        emptySet(),
        "trackingEnabled",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "edfa",
    )

    /**
     * Capacity 28 is the exact length: 21 characters for the prefix, 6 for AdsDto and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("AdsDto").append(')')
    }

    override fun fromJson(reader: JsonReader): AdsDto {
        var trackingEnabled: Boolean? = null
        var edfa: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // trackingEnabled must be a non-null boolean; a JSON null throws unexpectedNull
                // immediately.
                0 -> trackingEnabled = booleanAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "trackingEnabled",
                    "trackingEnabled",
                    reader,
                )

                // edfa may be absent or null, and both cases leave it null.
                1 -> edfa = nullableStringAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only a missing trackingEnabled key fails here, reported as missingProperty after the
        // whole object has been consumed.
        return AdsDto(
            trackingEnabled = trackingEnabled ?: throw missingProperty(
                "trackingEnabled",
                "trackingEnabled",
                reader,
            ),
            edfa = edfa,
        )
    }

    override fun toJson(writer: JsonWriter, value: AdsDto?) {
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        writer.beginObject()
        writer.name("trackingEnabled")
        booleanAdapter.toJson(writer, value.trackingEnabled)
        writer.name("edfa")
        nullableStringAdapter.toJson(writer, value.edfa)
        writer.endObject()
    }
}
