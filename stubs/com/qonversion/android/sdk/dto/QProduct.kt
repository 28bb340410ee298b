// Stand-in for the Qonversion billing SDK (not served here: a client of a billing service that
// is not rebuilt). A product, with the fields that QProductJsonAdapter reads and writes; Moshi finds
// that adapter by name through @JsonClass.
package com.qonversion.android.sdk.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QProduct(
    val qonversionID: String,
    val storeID: String?,
    val type: QProductType,
    val duration: QProductDuration?
)
