/*
 * Tests for the More tab. SettingFragment is hosted in a bare AppCompatActivity, and each test
 * clicks a row and reads the intent it started from the activity's shadow. open writes the
 * purchase flag before the fragment is added, because the subscription label reflects that flag
 * once the view exists, as shown by reopening with purchase set. The logout test seeds a signed-in
 * user, several prefs and a water row, then checks that confirming logout restores the defaults,
 * clears the data and sends the user to SignUpActivity.
 */
package com.fenraria.thirtydayabchallengefree

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fenraria.thirtydayabchallengefree.Fragment.SettingFragment
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.model.WaterDetail
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** More tab (H1-H4): SettingFragment hosted in a plain activity. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var activity: AppCompatActivity
    private lateinit var fragment: SettingFragment

    /**
     * Each call builds a fresh activity and fragment, so calling it twice in one test gives a new
     * screen that reads the current purchase flag.
     */
    private fun open(purchase: Boolean = false) {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        Prefs(activity).purchase = purchase
        fragment = SettingFragment()
        // commitNow runs the transaction at once, so requireView works on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    /**
     * nextStartedActivity removes the intent it returns; if the click started nothing, using the
     * result fails the test.
     */
    private fun click(id: Int): Intent {
        fragment.requireView().findViewById<View>(id).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    private fun text(id: Int) = fragment.requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun h1_versionAndGuestOrPremium() {
        open()
        assertEquals("1.1", text(R.id.txt_version))
        assertEquals("Guest", text(R.id.txt_SubMode))
        open(purchase = true)
        assertEquals("Premium", text(R.id.txt_SubMode))
    }

    @Test
    fun h2_rowsOpenTheirScreens() {
        open()
        assertEquals(ProfileActivity::class.java.name, click(R.id.relProfile).component!!.className)
        assertEquals(VoiceSettingsActivity::class.java.name, click(R.id.relworkout_setting).component!!.className)
        val noti = click(R.id.relNoti)
        assertEquals(NotificationActivity1::class.java.name, noti.component!!.className)
        assertTrue(noti.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        // All three legal rows open BillingTermsActivity and differ only in the "title" extra.
        mapOf(R.id.relBillingTerms to "Billing Terms", R.id.relPrivacyPolicy to "Privacy Policy", R.id.relTermsOfUse to "Terms & Conditions")
            .forEach { (id, title) ->
                val i = click(id)
                assertEquals(BillingTermsActivity::class.java.name, i.component!!.className)
                assertEquals(title, i.getStringExtra("title"))
            }
    }

    @Test
    fun h3_logoutResetsPrefsAndDataThenSignUp() {
        open()
        // Creates a current user, so the sign-out done by logout can be seen in
        // assertNull(currentUser).
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("a@b.cd", "secret1")
        val pref = Prefs(activity)
        pref.isLoggedIn = true; pref.isFristTimeLogin = false; pref.username = "Ann"; pref.diet1 = "Vegan"
        pref.numberOfGlass = "10"; pref.waterhour = 5; pref.show50 = true
        val db = DatabaseHelper(activity)
        // One water row for a single day; after logout checkWaterInserted returns null for that
        // day, which shows the stored water data was removed.
        db.insertWater(WaterDetail().apply { waterDate = "01-Jan-2024"; everyDayWater = "500"; waterQuntity = "250"; dailyWaterGoal = "8" }, false, activity)

        fragment.requireView().findViewById<View>(R.id.relLogout).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // "No" changes nothing
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(pref.isLoggedIn)
        // The dialog was dismissed by "No", so the row is clicked again to get a fresh prompt.
        fragment.requireView().findViewById<View>(R.id.relLogout).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work posted by the positive button before the prefs and auth state are checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(FirebaseAuth.getInstance().currentUser)
        assertFalse(pref.isLoggedIn)
        assertTrue(pref.isFristTimeLogin)
        // Logout writes fixed defaults rather than clearing the keys: an empty name, diet "Any", 8
        // glasses of 200, a 23:00–07:00 window and a 2-hour interval.
        assertEquals("", pref.username)
        assertEquals("Any", pref.diet1)
        assertEquals("8", pref.numberOfGlass)
        assertEquals("200", pref.amountOfGlass)
        assertEquals("23:00", pref.startTime)
        assertEquals("07:00", pref.endTime)
        assertEquals(2, pref.waterhour)
        assertFalse(pref.show50)
        assertTrue(pref.isRateDialogShowInProgress)
        assertNull(db.checkWaterInserted("01-Jan-2024"))
        assertTrue(activity.isFinishing)
        assertEquals(SignUpActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun h4_shareRateMoreAppsFeedback() {
        open()
        // Share wraps an ACTION_SEND intent in a chooser, and the text carries the app's store
        // page.
        val share = click(R.id.relSharewith)
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val send = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://play.google.com/store/apps/details?id=com.fenraria.thirtydayabchallengefree"))

        val rate = click(R.id.relRateApp)
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals("market://details?id=com.fenraria.thirtydayabchallengefree", rate.dataString)
        assertTrue(click(R.id.relMoreApps).dataString!!.startsWith("https://play.google.com/store/apps/developer?id="))

        val mail = click(R.id.relFeedback)
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("feedback@developer.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        // The feedback mail body holds the device version and the app version that are checked
        // below.
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body.contains("Device version: 35"))
        assertTrue(body.contains("App Version: 1.1"))
        // with no app to take the mail, a message instead of a crash
        shadowOf(activity.application).checkActivities(true)
        fragment.requireView().findViewById<View>(R.id.relFeedback).performClick()
        assertEquals("No App Available", ShadowToast.getTextOfLatestToast())
    }
}
