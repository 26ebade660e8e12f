package com.fenraria.thirtydayabchallengefree.utility

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Small app-wide helpers; today's date for the progress photos. */
class Config {

    /** Today's date as "MMM dd, yyyy", e.g. "Mar 05, 2024". */
    fun getCurrentDate(ctx: Context): String? =
        SimpleDateFormat("MMM dd, yyyy", Locale.US).format(Date())
}
