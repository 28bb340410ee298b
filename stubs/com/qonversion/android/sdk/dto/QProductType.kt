// Stand-in for the Qonversion billing SDK (not served here: a client of a billing service that
// is not rebuilt). The kind of a product.
package com.qonversion.android.sdk.dto

enum class QProductType {
    Trial,
    Subscription,
    InApp
}
