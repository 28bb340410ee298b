// Stand-in for the Qonversion billing SDK (not served here: a client of a billing service that
// is not rebuilt). A request body of its API, with the fields that AttributionRequestJsonAdapter reads
// and writes; Moshi finds that adapter by name through @JsonClass.
package com.qonversion.android.sdk.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AttributionRequest(
    val d: Environment,
    val v: String,
    val accessToken: String,
    val providerData: ProviderData,
    val clientUid: String?
)
