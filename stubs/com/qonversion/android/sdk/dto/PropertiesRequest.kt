// Stand-in for the Qonversion billing SDK (not served here: a client of a billing service that
// is not rebuilt). A request body of its API, with the fields that PropertiesRequestJsonAdapter reads
// and writes; Moshi finds that adapter by name through @JsonClass.
package com.qonversion.android.sdk.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PropertiesRequest(
    val accessToken: String,
    val clientUid: String?,
    val properties: Map<String, String>
)
