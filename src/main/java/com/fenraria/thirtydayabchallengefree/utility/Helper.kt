package com.fenraria.thirtydayabchallengefree.utility

import java.util.Date

object Helper {
    /** Now, in the device's local time. */
    fun getCurrentDateLocal(): Date = Date()
}
