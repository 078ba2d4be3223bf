// Stand-in for Google Mobile Ads (play-services-ads; not rebuilt): an ad error with its code, message
// and the domain of whoever reports it (a mediation adapter's own errors).
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String, val domain: String)

/** A version of an adapter or of the SDK it mediates. */
class VersionInfo(val majorVersion: Int, val minorVersion: Int, val microVersion: Int)
