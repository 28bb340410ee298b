/*
 * Converts an AttributionRequest to and from a JSON object with the keys d, v, access_token,
 * provider_data and client_uid. Each value goes through a Moshi adapter that the constructor
 * obtains once. Reading matches keys by their position in a fixed options list and collects values
 * into local nullable variables. It then checks that the four required values were seen before it
 * builds the request. Writing emits all five keys in the same order.
 */
package com.qonversion.android.sdk.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AttributionRequestJsonAdapter(moshi: Moshi) : JsonAdapter<AttributionRequest>() {
    /**
     * The order matters because selectName returns the index of the matched key, so the when
     * branches 0 to 4 in fromJson must follow this list.
     */
    private val options = JsonReader.Options.of(
        "d", "v", "access_token", "provider_data",
        "client_uid"
    )

    /**
     * The trailing string is the property name that Moshi reports in errors from this adapter.
     */
    private val environmentAdapter = moshi.adapter<Environment>(
        Environment::class.java,
        emptySet(), "d"
    )

    /**
     * This adapter serves both v and access_token, since both are non-null strings.
     */
    private val stringAdapter = moshi.adapter<String>(
        String::class.java, emptySet(), "v"
    )

    private val providerDataAdapter = moshi.adapter<ProviderData>(
        ProviderData::class.java,
        emptySet(), "providerData"
    )

    private val nullableStringAdapter = moshi.adapter<String?>(
        String::class.java, emptySet(), "clientUid"
    )

    /**
     * A key that holds JSON null fails at once as an unexpected null, while a key that never
     * appears fails only after the whole object is read. Repeated keys keep the last value.
     */
    override fun fromJson(reader: JsonReader): AttributionRequest {
        var d: Environment? = null
        var v: String? = null
        var accessToken: String? = null
        var providerData: ProviderData? = null
        var clientUid: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> d = environmentAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("d", "d", reader)
                1 -> v = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "v", "v",
                    reader
                )
                2 -> accessToken = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "accessToken",
                        "access_token", reader
                    )
                3 -> providerData = providerDataAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "providerData", "provider_data",
                        reader
                    )
                // client_uid is optional, so a null or absent value leaves clientUid null without
                // an error.
                4 -> clientUid = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // For example, an object that holds only v and access_token passes the loop but fails here
        // on d.
        if (d == null) {
            throw Util.missingProperty("d", "d", reader)
        }
        if (v == null) {
            throw Util.missingProperty("v", "v", reader)
        }
        if (accessToken == null) {
            throw Util.missingProperty("accessToken", "access_token", reader)
        }
        if (providerData == null) {
            throw Util.missingProperty("providerData", "provider_data", reader)
        }

        return AttributionRequest(d, v, accessToken, providerData, clientUid)
    }

    override fun toJson(writer: JsonWriter, value: AttributionRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("d")
        environmentAdapter.toJson(writer, value.d)
        writer.name("v")
        stringAdapter.toJson(writer, value.v)
        writer.name("access_token")
        stringAdapter.toJson(writer, value.accessToken)
        writer.name("provider_data")
        providerDataAdapter.toJson(writer, value.providerData)
        // Whether a null clientUid appears as an explicit JSON null depends on the writer's
        // serializeNulls setting.
        writer.name("client_uid")
        nullableStringAdapter.toJson(writer, value.clientUid)
        writer.endObject()
    }

    override fun toString(): String {
        return ("GeneratedJsonAdapter(" + "AttributionRequest" + ')')
    }
}
