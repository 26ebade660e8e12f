/*
 * Views of activity_notification under the names NotificationActivity's synthetic import uses,
 * each looked up with findViewById.
 */
package kotlinx.android.synthetic.main.activity_notification

import android.app.Activity
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenraria.thirtydayabchallengefree.R

/**
 * Each getter runs findViewById again on every access and never caches the result. The declared
 * type sets the cast, so a view of some other class under that id throws ClassCastException when
 * read.
 */
val Activity.switchNoti: CompoundButton get() = findViewById(R.id.switchNoti)
val Activity.switchTipsNoti: CompoundButton get() = findViewById(R.id.switchTipsNoti)
val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)
/**
 * Both rows are typed only as RelativeLayout, which is enough for click listeners and visibility.
 */
val Activity.relTimeNoti: RelativeLayout get() = findViewById(R.id.relTimeNoti)
val Activity.relTimeTipsNoti: RelativeLayout get() = findViewById(R.id.relTimeTipsNoti)
val Activity.txtNotiTime: TextView get() = findViewById(R.id.txtNotiTime)
val Activity.txtTipsNotiTime: TextView get() = findViewById(R.id.txtTipsNotiTime)
