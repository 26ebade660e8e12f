/*
 * Builds the settings screen, in which each row either opens another screen of the app or hands
 * off to an external app through an intent. After inflating, onCreateView binds every row into its
 * lateinit field before clickEvent attaches listeners, and then fills the version and subscription
 * labels. The logout row asks for confirmation first. On confirm it signs out of Firebase, writes
 * default values back into Prefs, clears or updates the local database tables and opens the
 * sign-up screen. Prefs is the only state shared between the labels and the logout path.
 */
package com.fenraria.thirtydayabchallengefree.Fragment

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.fenraria.thirtydayabchallengefree.BillingTermsActivity
import com.fenraria.thirtydayabchallengefree.NotificationActivity1
import com.fenraria.thirtydayabchallengefree.ProfileActivity
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.SignUpActivity
import com.fenraria.thirtydayabchallengefree.VoiceSettingsActivity
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.utility.GotoOtherActivity
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.google.firebase.auth.FirebaseAuth

class SettingFragment : Fragment() {
    lateinit var relProfile: RelativeLayout
    lateinit var relNoti: RelativeLayout
    lateinit var relLogout: RelativeLayout
    lateinit var relRateApp: RelativeLayout
    lateinit var relFeedback: RelativeLayout
    lateinit var relSharewith: RelativeLayout
    lateinit var relMoreApps: RelativeLayout
    lateinit var relBillingTerms: RelativeLayout
    lateinit var txt_version: TextView
    /**
     * Settings store: its purchase flag is read once when the view is built, and logout overwrites
     * many of its fields.
     */
    lateinit var pref: Prefs
    lateinit var relPrivacyPolicy: RelativeLayout
    lateinit var relTermsOfUse: RelativeLayout
    lateinit var txt_SubMode: TextView
    lateinit var relworkout_setting: RelativeLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_setting1, container, false)
        // Taken from the host activity; the non-null assertion throws if the fragment is not
        // attached.
        pref = Prefs(activity!!)
        relProfile = view.findViewById(R.id.relProfile)
        relNoti = view.findViewById(R.id.relNoti)
        relLogout = view.findViewById(R.id.relLogout)
        relRateApp = view.findViewById(R.id.relRateApp)
        relFeedback = view.findViewById(R.id.relFeedback)
        relSharewith = view.findViewById(R.id.relSharewith)
        relworkout_setting = view.findViewById(R.id.relworkout_setting)
        relMoreApps = view.findViewById(R.id.relMoreApps)
        relBillingTerms = view.findViewById(R.id.relBillingTerms)
        relPrivacyPolicy = view.findViewById(R.id.relPrivacyPolicy)
        relTermsOfUse = view.findViewById(R.id.relTermsOfUse)
        txt_version = view.findViewById(R.id.txt_version)
        txt_SubMode = view.findViewById(R.id.txt_SubMode)
        // This must run after all the findViewById calls above, because it calls
        // setOnClickListener on the lateinit fields and would throw on any field still unassigned.
        clickEvent()
        // A fixed label; it is not read from the package info the way the feedback handler reads
        // it.
        txt_version.text = "1.1"
        // Evaluated only once per view creation: true shows the premium string, false the guest
        // string. A purchase made while this view exists shows only once the view is recreated.
        if (pref.purchase) {
            txt_SubMode.text = resources.getString(R.string.premium)
        } else {
            txt_SubMode.text = resources.getString(R.string.guest)
        }
        return view
    }

    private fun clickEvent() {
        relProfile.setOnClickListener {
            startActivity(Intent(activity, ProfileActivity::class.java))
        }
        relworkout_setting.setOnClickListener {
            startActivity(Intent(activity, VoiceSettingsActivity::class.java))
        }
        // With CLEAR_TOP, if NotificationActivity1 is already in the task, the activities above it
        // are removed and it is reused instead of a second copy being stacked.
        relNoti.setOnClickListener { startActivity(Intent(activity, NotificationActivity1::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)) }
        relLogout.setOnClickListener { logout() }
        relSharewith.setOnClickListener {
            try {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, "\nHey I just downloaded this playstore FullBody Workout App. Check it out!!\n\n" + "https://play.google.com/store/apps/details?id=" + "com.fenraria.thirtydayabchallengefree" + "\n\n")
                // The chooser lets the user pick any app that accepts plain text; any exception is
                // swallowed, so a failure gives no feedback.
                startActivity(Intent.createChooser(shareIntent, "choose one"))
            } catch (e: Exception) {
            }
        }
        relRateApp.setOnClickListener {
            // The market scheme targets an installed store app. When nothing handles it, the broad
            // catch below turns the failure into a toast.
            val uri = Uri.parse("market://details?id=" + activity!!.packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            try {
                activity!!.startActivity(goToMarket)
            } catch (e: Exception) {
                Toast.makeText(activity!!, "Couldn't launch the market", Toast.LENGTH_SHORT).show()
            }
        }
        relMoreApps.setOnClickListener {
            val uri = Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            try {
                activity!!.startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity!!, "Couldn't launch the market", Toast.LENGTH_SHORT).show()
            }
        }
        relFeedback.setOnClickListener {
            // The leading blank lines leave room for the user's text above the divider. Device SDK
            // level and app version are appended below it.
            var body = "\n\n_________________________________\n Please write feedback above line."
            body += "\n\nDevice: Android"
            body += "\nDevice version: " + Build.VERSION.SDK_INT
            val packageManager = activity!!.packageManager
            var info: PackageInfo? = null
            try {
                // Flags 0 request no extra data; if the lookup throws, info stays null and is only
                // logged.
                info = packageManager.getPackageInfo(activity!!.packageName, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // info is dereferenced with a non-null assertion, so it depends on the lookup above
            // succeeding.
            body += "\nApp Version: " + info!!.versionName
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String?>("feedback@developer.example"))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity!!.getString(R.string.app_name))
            emailIntent.putExtra(Intent.EXTRA_TEXT, body)
            // A second EXTRA_SUBJECT replaces the first in the extras, so the app-name subject set
            // above is not the one sent.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "30 Day Squat")
            emailIntent.type = "plain/text"
            // Started directly, with no chooser; with no app to take it, a toast says so.
            try {
                startActivity(emailIntent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity!!, "No App Available", Toast.LENGTH_SHORT).show()
            }
        }
        relBillingTerms.setOnClickListener {
            // The three document rows open the same activity and differ only in their "title"
            // extra.
            val intent = Intent(activity, BillingTermsActivity::class.java)
            intent.putExtra("title", "Billing Terms")
            startActivity(intent)
        }
        relPrivacyPolicy.setOnClickListener {
            val intent = Intent(activity, BillingTermsActivity::class.java)
            intent.putExtra("title", "Privacy Policy")
            startActivity(intent)
        }
        relTermsOfUse.setOnClickListener {
            val intent = Intent(activity, BillingTermsActivity::class.java)
            intent.putExtra("title", "Terms & Conditions")
            startActivity(intent)
        }
    }

    fun logout() {
        // Nothing is changed until the positive button is pressed; the negative button only
        // dismisses the dialog.
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(resources.getString(R.string.logout_text))
        builder.setPositiveButton(resources.getString(R.string.reset_yes)) { _, _ ->
            FirebaseAuth.getInstance().signOut()
            // The fields are reset to defaults: most become empty strings, but some get fixed
            // non-empty values or flags, so these assignments set the state seen on the next
            // login.
            pref.isLoggedIn = false
            pref.isFristTimeLogin = true
            pref.username = ""
            pref.fitnessGoal = ""
            pref.fitnessGoalMealPlan = ""
            pref.weight = ""
            pref.height = ""
            pref.diet1 = "Any"
            pref.useUnit = ""
            pref.password = ""
            pref.weightType = ""
            pref.birthDate = ""
            pref.numberOfGlass = "8"
            pref.amountOfGlass = "200"
            pref.isRateDialogShowInProgress = true
            pref.startTime = "23:00"
            pref.endTime = "07:00"
            pref.waterhour = 2
            pref.waterminute = 0
            pref.show25 = false
            pref.show100 = false
            pref.show50 = false
            pref.show75 = false
            // finish only asks the activity to close, so activity is still available to the
            // database and navigation steps that follow inside this handler.
            activity!!.finish()
            // apply runs the clear and update calls on one helper, in the order listed.
            DatabaseHelper(activity!!).apply {
                deleteAllUserData()
                UpdateAllWorkoutInfoTbl()
                deleteDataFromweightTbl()
                updateAllWorkoutLevel()
                updateAllCaloriesData()
                updateAllPlanData()
                updateAllReceipeData()
            }
            // Sends the user to sign-up after local state has been reset.
            GotoOtherActivity().GoTo(activity!!, SignUpActivity::class.java)
        }
        builder.setNegativeButton(resources.getString(R.string.reset_no)) { dialog, _ -> dialog.dismiss() }
        val alert = builder.create()
        alert.show()
    }

}
