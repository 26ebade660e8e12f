package com.fenraria.thirtydayabchallengefree.subscription

import android.util.Base64
import android.util.Log
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/** Checks that a purchase's data was signed by the store with the app's public key. */
object Security {
    /** The store listing's base64 RSA public key. Not in the code, so no purchase verifies. */
    const val BASE_64_ENCODED_PUBLIC_KEY = ""

    /**
     * True only if [signature] (base64) is a valid SHA1withRSA signature of [signedData] under the
     * X.509 key [base64PublicKey]. An empty key or data, or any decoding or crypto error, gives false.
     */
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        if (base64PublicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) {
            Log.w("Security", "Purchase verification failed: missing data")
            return false
        }
        return try {
            val key = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
            val verifier = Signature.getInstance("SHA1withRSA")
            verifier.initVerify(key)
            verifier.update(signedData.toByteArray())
            verifier.verify(Base64.decode(signature, Base64.DEFAULT))
        } catch (e: Exception) {
            Log.w("Security", "Purchase verification failed", e)
            false
        }
    }
}
