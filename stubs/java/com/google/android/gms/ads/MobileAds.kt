// Stand-in for the ad service's SDK (not the real one, which can't be had here): it has no ad
// network behind it, so initialising reports that and no ad is ever served.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun initialize(context: Context, onComplete: (String) -> Unit) {
        onComplete("stand-in ad service: no ad network")
    }
}
