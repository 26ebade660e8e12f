/*
 * Builds a non-cancellable dialog with no title whose only content is an indeterminate ProgressBar
 * on a transparent window, so just the spinner shows.
 */
package com.fenraria.thirtydayabchallengefree.utility

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/** Modal "please wait" spinner. */
class ProgressDialogHelper(context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(ProgressBar(context))
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // With cancelable off, neither the back key nor a touch outside closes it, so the caller
        // must call dismiss() itself.
        setCancelable(false)
    }
}
