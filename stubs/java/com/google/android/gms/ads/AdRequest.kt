// Stand-in for the ad service's SDK: a request carries nothing, since no ad network answers it.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
