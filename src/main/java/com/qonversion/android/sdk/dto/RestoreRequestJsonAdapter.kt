/*
 * Converts RestoreRequest objects to and from JSON with Moshi, mapping snake_case keys such as
 * install_date and q_uid onto the Kotlin properties. fromJson reads the object once and sends each
 * key, by its index in options, to one of the delegate adapters built from the shared Moshi
 * instance. It then builds the result through Kotlin's synthetic defaults constructor, which is
 * found by reflection and cached in constructorRef. toJson writes all nine keys back in a fixed
 * order with the same delegates, so the options list, the when branches and the writer calls must
 * stay aligned.
 */
package com.qonversion.android.sdk.dto

import com.qonversion.android.sdk.dto.purchase.History
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class RestoreRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RestoreRequest>() {
  /**
   * Key order here fixes the indices returned by selectName, so branch 0 is install_date and
   * branch 8 is history; inserting a key shifts every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("install_date",
      "device", "version", "access_token", "q_uid", "custom_uid", "receipt", "debug_mode",
      "history")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "installDate")

  private val environmentAdapter: JsonAdapter<Environment> = moshi.adapter(Environment::class.java,
      emptySet(), "device")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "version")

  /**
   * Shared by q_uid and custom_uid, the only keys that accept JSON null or absence without
   * throwing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "clientUid")

  private val listOfHistoryAdapter: JsonAdapter<List<History>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, History::class.java), emptySet(),
      "history")

  /**
   * Resolved on the first fromJson call that finds it unset and reused afterwards, so the
   * reflective lookup is not repeated on every parse.
   */
  @Volatile
  private var constructorRef: Constructor<RestoreRequest>? = null

  /**
   * Capacity 36 equals 21 prefix characters, 14 for RestoreRequest and 1 closing parenthesis.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("RestoreRequest").append(')') }

  override fun fromJson(reader: JsonReader): RestoreRequest {
    var installDate: Long? = null
    var device: Environment? = null
    var version: String? = null
    var accessToken: String? = null
    var clientUid: String? = null
    var customUid: String? = null
    var receipt: String? = null
    var debugMode: String? = null
    var history: List<History>? = null
    // All bits start set; a set bit tells the synthetic constructor to use the declared default
    // for the parameter at that position.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key is read again, and its later value replaces the earlier one.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null fails here at once with unexpectedNull, whereas an absent key
          // fails only after endObject with missingProperty.
          installDate = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("installDate", "install_date", reader)
        }
        1 -> {
          device = environmentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("device", "device", reader)
        }
        2 -> {
          version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version", reader)
        }
        3 -> {
          accessToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessToken", "access_token", reader)
        }
        4 -> {
          clientUid = nullableStringAdapter.fromJson(reader)
        }
        5 -> {
          customUid = nullableStringAdapter.fromJson(reader)
        }
        6 -> {
          receipt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("receipt", "receipt", reader)
          // 0xffffffbf clears bit 6 (value 64), and receipt is the seventh constructor parameter
          // (index 6), so a receipt present in the JSON overrides its default; when the key is
          // absent, the bit stays set and the default is used instead of the null passed below.
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          debugMode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("debugMode", "debug_mode", reader)
        }
        8 -> {
          history = listOfHistoryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("history", "history", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both name and value keeps the reader positioned at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<RestoreRequest> = this.constructorRef ?:
        RestoreRequest::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
        Environment::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, List::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // The trailing mask and null marker match the Int and DEFAULT_CONSTRUCTOR_MARKER types in the
    // constructor lookup above.
    return localConstructor.newInstance(
        installDate ?: throw Util.missingProperty("installDate", "install_date", reader),
        device ?: throw Util.missingProperty("device", "device", reader),
        version ?: throw Util.missingProperty("version", "version", reader),
        accessToken ?: throw Util.missingProperty("accessToken", "access_token", reader),
        clientUid,
        customUid,
        receipt,
        debugMode ?: throw Util.missingProperty("debugMode", "debug_mode", reader),
        history ?: throw Util.missingProperty("history", "history", reader),
        mask,
        null)
  }

  override fun toJson(writer: JsonWriter, value: RestoreRequest?) {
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
    writer.name("history")
    listOfHistoryAdapter.toJson(writer, value.history)
    writer.endObject()
  }
}
