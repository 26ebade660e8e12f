/*
 * Starts an activity by class from any context; a non-Activity context gets the new-task flag,
 * which Android requires there.
 */
package com.fenraria.thirtydayabchallengefree.utility

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Starts another screen; callers finish() themselves. */
class GotoOtherActivity {
    fun GoTo(ctx: Context, cls: Class<*>) {
        val intent = Intent(ctx, cls)
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }
}
