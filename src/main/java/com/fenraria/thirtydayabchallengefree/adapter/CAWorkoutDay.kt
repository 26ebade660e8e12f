/*
 * The days of a 30-day plan in WorkoutDayActivity: "Day N" and its state (done, or next after the
 * WorkoutDayActivity.day completed days). A tap reports the day to the listener first, then shows
 * the rewarded ad when one is loaded (WorkoutDayActivity opens the day from the ad's callbacks);
 * with no ad loaded no callback comes, so the day opens here at once.
 */
package com.fenraria.thirtydayabchallengefree.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.WorkoutDayActivity
import com.fenraria.thirtydayabchallengefree.WorkoutDayBreakdownActivity
import com.fenraria.thirtydayabchallengefree.listener.WorkoutDayListener
import com.fenraria.thirtydayabchallengefree.model.DayRow
import com.google.android.gms.ads.reward.RewardedVideoAd

class CAWorkoutDay(
    context: Context,
    private val layout: Int,
    items: ArrayList<DayRow>,
    workoutstatus: String?,
    private val workoutname: String?,
    private val rewardedAd: RewardedVideoAd,
    private val listener: WorkoutDayListener
) : ArrayAdapter<DayRow>(context, layout, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(layout, parent, false)
        val row = getItem(position)!!
        view.findViewById<TextView>(R.id.tvDay).text = context.getString(R.string.day_no, row.day)
        view.findViewById<TextView>(R.id.tvDayStatus).text = when {
            row.isComplete -> context.getString(R.string.day_done)
            row.day == WorkoutDayActivity.day + 1 -> context.getString(R.string.day_next)
            else -> ""
        }
        view.setOnClickListener { openDay(row.day) }
        return view
    }

    private fun openDay(dayNo: Int) {
        val level = (context as Activity).intent.getStringExtra("Workoutlevel") ?: ""
        listener.getWorkoutVideoResponse(workoutname ?: "", level, dayNo)
        if (rewardedAd.isLoaded) {
            rewardedAd.show()
        } else {
            val intent = Intent(context, WorkoutDayBreakdownActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("workoutname", workoutname)
            intent.putExtra("Workoutlevel", level)
            intent.putExtra("dayno", dayNo)
            context.startActivity(intent)
        }
    }
}
