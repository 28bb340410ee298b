/*
 * Converts a PropertiesRequest to and from a JSON object that holds access_token, q_uid and
 * properties, using one Moshi adapter per value type created at construction. Reading matches keys
 * by index, skips unknown ones, and requires access_token and properties before it builds the
 * request. The clientUid property maps to the JSON key q_uid in both directions.
 */
package com.qonversion.android.sdk.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PropertiesRequestJsonAdapter(moshi: Moshi) : JsonAdapter<PropertiesRequest>() {
    /**
     * The positions 0, 1 and 2 are the branch numbers in fromJson, so reordering this list means
     * reordering those branches.
     */
    private val options = JsonReader.Options.of("access_token", "q_uid", "properties")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "accessToken")

    private val nullableStringAdapter =
        moshi.adapter<String?>(String::class.java, emptySet(), "clientUid")

    /**
     * The adapter is built from a parameterized Map<String, String> type because a class literal
     * alone loses the key and value types to erasure.
     */
    private val mapOfStringStringAdapter = moshi.adapter<Map<String, String>>(
        Types.newParameterizedType(
            Map::class.java, String::class.java, String::class.java
        ), emptySet(), "properties"
    )

    override fun fromJson(reader: JsonReader): PropertiesRequest {
        var accessToken: String? = null
        var clientUid: String? = null
        var properties: Map<String, String>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> accessToken = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("accessToken", "access_token", reader)
                // q_uid may be absent or null, and in either case clientUid stays null.
                1 -> clientUid = nullableStringAdapter.fromJson(reader)
                2 -> properties = mapOfStringStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("properties", "properties", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // For example, {"access_token":"t","properties":{}} passes with clientUid null, while an
        // object without properties fails here.
        if (accessToken == null) {
            throw Util.missingProperty("accessToken", "access_token", reader)
        }
        if (properties == null) {
            throw Util.missingProperty("properties", "properties", reader)
        }

        return PropertiesRequest(accessToken, clientUid, properties)
    }

    override fun toJson(writer: JsonWriter, value: PropertiesRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("access_token")
        stringAdapter.toJson(writer, value.accessToken)
        writer.name("q_uid")
        nullableStringAdapter.toJson(writer, value.clientUid)
        writer.name("properties")
        // Each map entry becomes a member of a nested JSON object with a string value.
        mapOfStringStringAdapter.toJson(writer, value.properties)
        writer.endObject()
    }

    override fun toString(): String {
        return ("GeneratedJsonAdapter(" + "PropertiesRequest" + ')')
    }
}
