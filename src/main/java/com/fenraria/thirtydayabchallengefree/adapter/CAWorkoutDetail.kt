/*
 * The description lines of one exercise in WorkoutDetailActivity, one row (a TextView layout) each.
 */
package com.fenraria.thirtydayabchallengefree.adapter

import android.content.Context
import android.widget.ArrayAdapter

class CAWorkoutDetail(context: Context, layout: Int, lines: ArrayList<String>) :
    ArrayAdapter<String>(context, layout, lines)
