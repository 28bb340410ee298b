// Stand-in for the Qonversion billing SDK (not served here: a client of a billing service that
// is not rebuilt). The billing period of a subscription product.
package com.qonversion.android.sdk.dto

enum class QProductDuration {
    Weekly,
    Monthly,
    ThreeMonthly,
    SixMonthly,
    Annual,
    Lifetime
}
