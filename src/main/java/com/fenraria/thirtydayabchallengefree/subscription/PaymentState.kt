package com.fenraria.thirtydayabchallengefree.subscription

import android.content.Context
import android.os.AsyncTask
import android.util.Log

/**
 * Records the state of a verified purchase (sku and token) off the main thread. No server for it
 * is in the code, so it only logs.
 */
@Suppress("DEPRECATION")
class PaymentState(
    private val context: Context,
    private val sku: String?,
    private val purchaseToken: String?
) : AsyncTask<Void, Void, Void>() {
    override fun doInBackground(vararg params: Void?): Void? {
        Log.d("PaymentState", "purchase state: sku=$sku, token present=${!purchaseToken.isNullOrEmpty()}")
        return null
    }
}
