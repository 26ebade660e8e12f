/*
 * Shows a dialog warning about a pending subscription payment and offers to open the Google Play
 * subscription page for the given SKU. Whether the dialog appears is controlled by the subdontShow
 * preference, which the "don't show again" button clears.
 */
package com.fenraria.thirtydayabchallengefree.utility

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.fenraria.thirtydayabchallengefree.R

class SubscriptionDialog {
    fun ActionHold(context: Context, SubScriptionId: String) {

        var pref = Prefs(context)
        // The dialog appears only while subdontShow is true; the neutral button sets it to false,
        // so later calls return here.
        if (pref.subdontShow == false)
            return


        val builder = AlertDialog.Builder(context)

        builder.setTitle("Subscriber with payment pending");


        builder.setMessage("There is a problem with your subscription. Click OK to go to the Google Play subscription settings to fix your payment method.");

        val skipMessage = context.resources.getString(R.string.dontShowagain);
        builder.setNeutralButton(skipMessage, DialogInterface.OnClickListener { _, _ -> pref.subdontShow = false })
        builder.setPositiveButton(context.resources.getString(R.string.ok), DialogInterface.OnClickListener { _, _ ->
            val intent = Intent(Intent.ACTION_VIEW)
            // The link combines the subscription ID passed in with this app's package name.
            intent.data = Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + SubScriptionId + "&package=" + context.packageName)
            // If no app can handle the link, a toast is shown instead of crashing.
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                //If device cant handle the intent above
                Toast.makeText(context, "Couldn't launch the subscription page", Toast.LENGTH_SHORT).show()
            }

        })
        // Closes the dialog without changing any preference.
        builder.setNegativeButton(context.resources.getString(R.string.reset_no), DialogInterface.OnClickListener { _, _ -> })
        builder.create().show()
    }


}
