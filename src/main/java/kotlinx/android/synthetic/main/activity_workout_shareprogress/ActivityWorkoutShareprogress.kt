/*
 * Views of activity_workout_shareprogress under the names ShareProgressActivity's synthetic import
 * uses, each looked up with findViewById.
 */
package kotlinx.android.synthetic.main.activity_workout_shareprogress

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fenraria.thirtydayabchallengefree.R

/**
 * As with the other layouts, every access looks the view up again in the activity's current
 * content view.
 */
val Activity.tv_WorkoutDayComplete_share: TextView get() = findViewById(R.id.tv_WorkoutDayComplete_share)
val Activity.tv_WorkoutChallenge_share: TextView get() = findViewById(R.id.tv_WorkoutChallenge_share)
/**
 * The close button and ivPic are typed as plain View, so callers get only View members such as
 * click listeners and visibility. ivPic1 is an ImageView, so it can take a picture.
 */
val Activity.imbtnClose_share: View get() = findViewById(R.id.imbtnClose_share)
val Activity.btnCancel: TextView get() = findViewById(R.id.btnCancel)
val Activity.btnAddPhoto: TextView get() = findViewById(R.id.btnAddPhoto)
val Activity.ivPic: View get() = findViewById(R.id.ivPic)
val Activity.ivPic1: ImageView get() = findViewById(R.id.ivPic1)
/**
 * A view that is not a LinearLayout under these ids throws ClassCastException when the property is
 * read.
 */
val Activity.linear_ribbon: LinearLayout get() = findViewById(R.id.linear_ribbon)
val Activity.linear_addpic: LinearLayout get() = findViewById(R.id.linear_addpic)
