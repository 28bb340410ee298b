// Stand-in for the Qonversion billing SDK (not served here: a client of a billing service that
// is not rebuilt). A request body of its API, with the fields that PurchaseRequestJsonAdapter reads
// and writes; Moshi finds that adapter by name through @JsonClass. receipt has a default: the
// adapter builds it through the constructor that fills defaults.
package com.qonversion.android.sdk.dto

import com.qonversion.android.sdk.dto.purchase.IntroductoryOfferDetails
import com.qonversion.android.sdk.dto.purchase.PurchaseDetails
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PurchaseRequest(
    val installDate: Long,
    val device: Environment,
    val version: String,
    val accessToken: String,
    val clientUid: String?,
    val customUid: String?,
    val receipt: String = "",
    val debugMode: String,
    val purchase: PurchaseDetails,
    val introductoryOffer: IntroductoryOfferDetails?
)
