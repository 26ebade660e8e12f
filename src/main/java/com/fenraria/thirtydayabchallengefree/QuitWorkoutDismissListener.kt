/*
 * Dialog button handler that closes the dialog and does nothing else.
 */
package com.fenraria.thirtydayabchallengefree

import android.content.DialogInterface

internal object QuitWorkoutDismissListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
