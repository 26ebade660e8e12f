package com.fenraria.thirtydayabchallengefree.Fragment

import android.app.Dialog
import android.view.View

/** Tap on the date of the weight dialog: opens the fragment's date picker, which writes "MMM dd, yyyy". */
class DateClickListener(private val fragment: FragmentProgress) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.showDatePickerDialog()
    }
}

/** "Cancel" of the weight dialog: closes it without saving. */
class CancelClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
