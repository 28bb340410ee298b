// Stand-in for the Qonversion billing SDK (not served here: a client of a billing service that
// is not rebuilt). A permission the user holds: whether it is active and how it renews.
package com.qonversion.android.sdk.dto;

public class QPermission {
    private final QProductRenewState renewState;
    private final boolean active;

    public QPermission(QProductRenewState renewState, boolean active) {
        this.renewState = renewState;
        this.active = active;
    }

    public QProductRenewState getRenewState() {
        return renewState;
    }

    public boolean isActive() {
        return active;
    }
}
