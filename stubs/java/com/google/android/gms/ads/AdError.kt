// Stand-in for the ad service's SDK: the errors that its callbacks hand on.
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)
