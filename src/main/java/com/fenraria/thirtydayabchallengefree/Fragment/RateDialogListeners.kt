/*
 * Holds the button listeners of FragmentProgress's two rating prompts and the two follow-up
 * dialogs they lead to. Both yes listeners call askToRateInStore and both no listeners call
 * askForFeedbackMail, so after the click the plain and day-12 prompts behave identically. Each
 * follow-up asks once more before leaving the app, and its negative button only dismisses.
 */
package com.fenraria.thirtydayabchallengefree.Fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.fenraria.thirtydayabchallengefree.R

/** "Yes" on the plain rate prompt of the Progress tab: asks, then opens the store listing. */
class SimpleRateYesListener(private val fragment: FragmentProgress) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        askToRateInStore(fragment)
    }
}

/** "No" on the plain rate prompt: asks, then composes a feedback mail. */
class SimpleRateNoListener(private val fragment: FragmentProgress) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        askForFeedbackMail(fragment)
    }
}

/** "Yes" on the day-12 rate prompt (the one with "don't show again"); same flow as the plain one. */
class RateYesListener(private val fragment: FragmentProgress) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        askToRateInStore(fragment)
    }
}

/** "No" on the day-12 rate prompt; same flow as the plain one. */
class RateNoListener(private val fragment: FragmentProgress) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        askForFeedbackMail(fragment)
    }
}

internal fun askToRateInStore(fragment: Fragment) {
    val activity = fragment.requireActivity()
    val builder = AlertDialog.Builder(activity)
    builder.setMessage(fragment.resources.getString(R.string.rating_playstore_msg))
    builder.setPositiveButton(fragment.resources.getString(R.string.okSure)) { _, _ ->
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(activity, "Couldn't launch the market", Toast.LENGTH_SHORT).show()
        }
    }
    builder.setNegativeButton(fragment.resources.getString(R.string.no)) { di, _ -> di.dismiss() }
    builder.create().show()
}

internal fun askForFeedbackMail(fragment: Fragment) {
    val activity = fragment.requireActivity()
    val builder = AlertDialog.Builder(activity)
    builder.setMessage(fragment.resources.getString(R.string.rate_mail_msg))
    builder.setPositiveButton(fragment.resources.getString(R.string.okSure)) { _, _ ->
        var message = "\n\n_________________________________\n Please write feedback above line."
        message += "\n\nDevice: Android"
        // The numeric API level, not the release name.
        message += "\nDevice version: " + Build.VERSION.SDK_INT
        // Lookup failure leaves the version empty rather than aborting the mail.
        val versionName = try {
            activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        } catch (e: Exception) {
            ""
        }
        message += "\nApp Version: $versionName"
        val email = Intent(Intent.ACTION_SEND)
        email.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@apps.example"))
        email.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.app_name))
        email.putExtra(Intent.EXTRA_TEXT, message)
        email.type = "plain/text"
        // Opens whichever app handles ACTION_SEND with the prefilled recipient, subject and body.
        activity.startActivity(email)
    }
    builder.setNegativeButton(fragment.resources.getString(R.string.no)) { di, _ -> di.dismiss() }
    builder.create().show()
}
