/*
 * Converts QProduct objects to and from JSON with Moshi, mapping the keys id, store_id, type and
 * duration to the product's properties. fromJson gathers values by key and passes them to the
 * constructor by name, and toJson writes the four keys back in the same order. id and type are
 * required, while store_id and duration may be null or absent.
 */
package com.qonversion.android.sdk.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class QProductJsonAdapter(moshi: Moshi) : JsonAdapter<QProduct>() {
    /**
     * selectName returns indexes 0 to 3 for these keys in this order, and those indexes select the
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "store_id", "type", "duration")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "qonversionID")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "storeID")

    private val qProductTypeAdapter: JsonAdapter<QProductType> =
        moshi.adapter(QProductType::class.java, emptySet(), "type")

    private val nullableQProductDurationAdapter: JsonAdapter<QProductDuration?> =
        moshi.adapter(QProductDuration::class.java, emptySet(), "duration")

    override fun toString(): String {
        // The capacity of 30 matches the result: 21 characters for the prefix, 8 for "QProduct"
        // and 1 for the closing parenthesis.
        return buildString(30) {
            append("GeneratedJsonAdapter(").append("QProduct").append(')')
        }
    }

    /**
     * An explicit null for id or type fails with unexpectedNull, naming both the property and the
     * key. An absent id or type fails with missingProperty once the object is closed.
     */
    override fun fromJson(reader: JsonReader): QProduct {
        var qonversionID: String? = null
        var storeID: String? = null
        var type: QProductType? = null
        var duration: QProductDuration? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> qonversionID = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "qonversionID", "id", reader)
                1 -> storeID = nullableStringAdapter.fromJson(reader)
                2 -> type = qProductTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "type", "type", reader)
                3 -> duration = nullableQProductDurationAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every property is passed explicitly, so no default mask is used here, and an absent
        // store_id or duration becomes null.
        return QProduct(
            qonversionID = qonversionID ?: throw Util.missingProperty("qonversionID", "id",
                reader),
            storeID = storeID,
            type = type ?: throw Util.missingProperty("type", "type", reader),
            duration = duration
        )
    }

    override fun toJson(writer: JsonWriter, value: QProduct?) {
        // A null product is refused, and callers who need to write nulls wrap the adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.qonversionID)
        writer.name("store_id")
        nullableStringAdapter.toJson(writer, value.storeID)
        writer.name("type")
        qProductTypeAdapter.toJson(writer, value.type)
        writer.name("duration")
        nullableQProductDurationAdapter.toJson(writer, value.duration)
        writer.endObject()
    }
}
