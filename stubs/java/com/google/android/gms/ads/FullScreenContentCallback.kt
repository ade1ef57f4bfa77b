// Stand-in for the ad service's SDK: what a shown ad reports. The stand-in shows no ad, so nothing
// calls it.
package com.google.android.gms.ads

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}
