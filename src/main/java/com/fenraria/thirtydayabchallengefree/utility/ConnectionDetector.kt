/*
 * Reports whether the device has a connected network, using the ConnectivityManager's active
 * network and giving false when the manager or network is missing.
 */
package com.fenraria.thirtydayabchallengefree.utility

import android.content.Context
import android.net.ConnectivityManager

object ConnectionDetector {
    /** True when the device has a connected network. */
    @Suppress("DEPRECATION")
    fun isConnectingToInternet(ctx: Context): Boolean {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return cm.activeNetworkInfo?.isConnected == true
    }
}
