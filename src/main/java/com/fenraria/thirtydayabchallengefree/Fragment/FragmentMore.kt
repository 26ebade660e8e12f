/*
 * Settings screen whose only wired control is a logout row. Logout first asks for confirmation. On
 * "yes" it signs out of Firebase, updates the saved preferences, and finishes the host activity.
 * It then runs a series of DatabaseHelper clear and update calls and opens LoginActivity.
 */
package com.fenraria.thirtydayabchallengefree.Fragment

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.fenraria.thirtydayabchallengefree.LoginActivity
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.utility.GotoOtherActivity
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.google.firebase.auth.FirebaseAuth

class FragmentMore : Fragment(), View.OnClickListener {


    /**
     * Both lateinit fields are assigned only in initializeviews, so reading them before
     * onCreateView has run throws.
     */
    lateinit var pref: Prefs
    lateinit var rel_logout : RelativeLayout

    override fun onClick(v: View?) {
        // Clicks are dispatched by view id, and only rel_logout is handled.
        when (v!!.id) {

            R.id.rel_logout -> {

                logout()
            }

        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val rootview = inflater.inflate(R.layout.fragment_setting, container, false)

        // This must run before the listener is set on the next line, because rel_logout is
        // uninitialized until then.
        initializeviews(rootview)

        rel_logout.setOnClickListener(this)

        return rootview

    }

    private fun initializeviews(rootview: View) {

        // activity!! throws if the fragment is not attached to an activity.
        pref = Prefs(activity!!)

        rel_logout = rootview.findViewById(R.id.rel_logout)


    }


    // logout method
    fun logout() {

        val builder = AlertDialog.Builder(activity!!)

        builder.setTitle(resources.getString(R.string.logout_text))
        // Nothing changes until the positive button is pressed, and the negative button only
        // closes the dialog.
        builder.setPositiveButton(resources.getString(R.string.reset_yes)) { _, _ ->

            FirebaseAuth.getInstance().signOut()

            // The logged-in flag is cleared so later checks of Prefs see the user as signed out.
            pref.setLoggedIn(false)
            pref.setRateDialogShowInProgress(true)

            activity!!.finish()

            // The helper is built from the same activity that finish() was just called on, and
            // every later activity!! call relies on it still being non-null.
            val helper = DatabaseHelper(activity!!)
            helper.deleteAllUserData()

            helper.UpdateAllWorkoutInfoTbl()
            helper.deleteDataFromweightTbl()
            helper.updateAllWorkoutLevel()
            helper.updateAllCaloriesData()
            helper.updateAllPlanData()
            helper.updateAllReceipeData()

            GotoOtherActivity().GoTo(activity!!, LoginActivity::class.java)

        }
        builder.setNegativeButton(resources.getString(R.string.reset_no)) { dialog, _ ->
            dialog.dismiss()
        }

        val alertDialog = builder.create()
        alertDialog.show()
    }
}
