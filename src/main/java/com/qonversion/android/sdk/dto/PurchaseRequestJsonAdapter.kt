/*
 * Converts PurchaseRequest objects to and from JSON with Moshi, mapping snake_case keys such as
 * install_date and q_uid to the class's properties. The constructor builds one delegate adapter
 * per property type up front, and fromJson and toJson send each key through the matching delegate.
 * Reading collects values into locals, records in a bit mask which defaultable parameters were
 * supplied, and builds the result through a reflective constructor cached in constructorRef.
 * Writing emits all ten keys in a fixed order.
 */
package com.qonversion.android.sdk.dto

import com.qonversion.android.sdk.dto.purchase.IntroductoryOfferDetails
import com.qonversion.android.sdk.dto.purchase.PurchaseDetails
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PurchaseRequestJsonAdapter(moshi: Moshi) : JsonAdapter<PurchaseRequest>() {
    /**
     * Key order matters: selectName returns the index of the matched key in this list, and the
     * branches in fromJson rely on it, so 0 is install_date and 9 is introductory_offer.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "install_date", "device", "version", "access_token", "q_uid",
        "custom_uid", "receipt", "debug_mode", "purchase", "introductory_offer")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "installDate")

    private val environmentAdapter: JsonAdapter<Environment> =
        moshi.adapter(Environment::class.java, emptySet(), "device")

    /**
     * The third argument names a property only for error messages, and this one adapter serves
     * version, access_token, receipt and debug_mode alike.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "version")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "clientUid")

    private val purchaseDetailsAdapter: JsonAdapter<PurchaseDetails> =
        moshi.adapter(PurchaseDetails::class.java, emptySet(), "purchase")

    private val nullableIntroductoryOfferDetailsAdapter: JsonAdapter<IntroductoryOfferDetails?> =
        moshi.adapter(IntroductoryOfferDetails::class.java, emptySet(), "introductoryOffer")

    @Volatile
    private var constructorRef: Constructor<PurchaseRequest>? = null

    override fun toString(): String {
        // The capacity of 37 equals the result's length: 21 characters for
        // "GeneratedJsonAdapter(", 15 for "PurchaseRequest" and 1 for the closing parenthesis.
        return buildString(37) {
            append("GeneratedJsonAdapter(").append("PurchaseRequest").append(')')
        }
    }

    /**
     * Keys may come in any order, and a repeated key overwrites the earlier value. An explicit
     * JSON null for a non-null property fails at once with unexpectedNull, while an absent
     * required key fails with missingProperty only after the whole object is read.
     */
    override fun fromJson(reader: JsonReader): PurchaseRequest {
        var installDate: Long? = null
        var device: Environment? = null
        var version: String? = null
        var accessToken: String? = null
        var clientUid: String? = null
        var customUid: String? = null
        var receipt: String? = null
        var debugMode: String? = null
        var purchase: PurchaseDetails? = null
        var introductoryOffer: IntroductoryOfferDetails? = null
        // All bits start set, so every defaultable parameter takes its default. A supplied receipt
        // clears bit 6 (value 64), which turns -1 into -65.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> installDate = longAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("installDate", "install_date",
                        reader)
                1 -> device = environmentAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("device", "device", reader)
                2 -> version = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("version", "version", reader)
                3 -> accessToken = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("accessToken", "access_token", reader)
                // q_uid and custom_uid accept an explicit JSON null, and they stay null when the
                // key is absent.
                4 -> clientUid = nullableStringAdapter.fromJson(reader)
                5 -> customUid = nullableStringAdapter.fromJson(reader)
                6 -> {
                    receipt = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("receipt", "receipt", reader)
                    // receipt is present, so its default value must not be applied
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> debugMode = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("debugMode", "debug_mode", reader)
                8 -> purchase = purchaseDetailsAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("purchase", "purchase", reader)
                9 -> introductoryOffer = nullableIntroductoryOfferDetailsAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Synthetic defaults constructor: the mask marks parameters left to their default values
        val localConstructor: Constructor<PurchaseRequest> = this.constructorRef
            ?: PurchaseRequest::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                Environment::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, PurchaseDetails::class.java,
                IntroductoryOfferDetails::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Required values are checked here in parameter order. receipt may be passed as null
        // because bit 6 is still set whenever it was absent, so the constructor uses its default
        // instead. The trailing null fills the marker parameter.
        return localConstructor.newInstance(
            installDate ?: throw Util.missingProperty("installDate",
                "install_date", reader),
            device ?: throw Util.missingProperty("device", "device", reader),
            version ?: throw Util.missingProperty("version", "version", reader),
            accessToken ?: throw Util.missingProperty("accessToken",
                "access_token", reader),
            clientUid,
            customUid,
            receipt,
            debugMode ?: throw Util.missingProperty("debugMode", "debug_mode", reader),
            purchase ?: throw Util.missingProperty("purchase", "purchase", reader),
            introductoryOffer,
            mask0,
            null
        )
    }

    /**
     * Writes the same keys that fromJson reads, in the order of options, so this adapter can read
     * its own output back.
     */
    override fun toJson(writer: JsonWriter, value: PurchaseRequest?) {
        // A null value is refused rather than written, and callers who need null support wrap the
        // adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("install_date")
        longAdapter.toJson(writer, value.installDate)
        writer.name("device")
        environmentAdapter.toJson(writer, value.device)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.name("access_token")
        stringAdapter.toJson(writer, value.accessToken)
        writer.name("q_uid")
        nullableStringAdapter.toJson(writer, value.clientUid)
        writer.name("custom_uid")
        nullableStringAdapter.toJson(writer, value.customUid)
        writer.name("receipt")
        stringAdapter.toJson(writer, value.receipt)
        writer.name("debug_mode")
        stringAdapter.toJson(writer, value.debugMode)
        writer.name("purchase")
        purchaseDetailsAdapter.toJson(writer, value.purchase)
        writer.name("introductory_offer")
        nullableIntroductoryOfferDetailsAdapter.toJson(writer, value.introductoryOffer)
        writer.endObject()
    }
}
