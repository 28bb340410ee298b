// Stand-in for the Qonversion billing SDK (not served here: a client of a billing service that
// is not rebuilt). How a subscription stands as to renewal.
package com.qonversion.android.sdk.dto;

public enum QProductRenewState {
    NonRenewable,
    Unknown,
    WillRenew,
    Canceled,
    BillingIssue
}
