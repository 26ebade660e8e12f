/*
 * Dialog button handler that only closes the dialog it was pressed in.
 */
package com.fenraria.thirtydayabchallengefree

import android.content.DialogInterface

internal object InstallSpotifyDismissListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
