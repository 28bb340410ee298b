// Stand-in for the Qonversion billing SDK (not served here: a client of a billing service that
// is not rebuilt). The advertising data of a device, with the fields that AdsDtoJsonAdapter reads and
// writes; Moshi finds that adapter by name through @JsonClass.
package com.qonversion.android.sdk.dto.device

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdsDto(
    val trackingEnabled: Boolean,
    val edfa: String?
)
