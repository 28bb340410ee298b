// Stand-in for the Qonversion billing SDK (not served here: a client of a billing service that is
// not rebuilt). One past purchase sent with a restore. The first commit's adapters read none of its
// fields, so it has none; a plain Java class, which Moshi can read and write by reflection.
package com.qonversion.android.sdk.dto.purchase;

public class History {
}
