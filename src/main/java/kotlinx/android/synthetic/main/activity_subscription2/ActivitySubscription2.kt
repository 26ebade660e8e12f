/*
 * Stands in for the Kotlin Android Extensions view bindings of layout activity_subscription2
 * (that compiler plugin is not available to this build): each view the paywall uses by name.
 */
package kotlinx.android.synthetic.main.activity_subscription2

import android.app.Activity
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenraria.thirtydayabchallengefree.R

val Activity.imbtnCloseShow1: ImageButton get() = findViewById(R.id.imbtnCloseShow1)
val Activity.tv_terms_conditions: TextView get() = findViewById(R.id.tv_terms_conditions)
val Activity.rl_monthly_plan: RelativeLayout get() = findViewById(R.id.rl_monthly_plan)
val Activity.rl_yearly_plan: RelativeLayout get() = findViewById(R.id.rl_yearly_plan)
val Activity.tv_month_title: TextView get() = findViewById(R.id.tv_month_title)
val Activity.tv_month_payment: TextView get() = findViewById(R.id.tv_month_payment)
val Activity.tv_month_pricedesc: TextView get() = findViewById(R.id.tv_month_pricedesc)
val Activity.tv_yearly_plan_title: TextView get() = findViewById(R.id.tv_yearly_plan_title)
val Activity.tv_yearly_payment: TextView get() = findViewById(R.id.tv_yearly_payment)
val Activity.tv_yearly_pricedesc: TextView get() = findViewById(R.id.tv_yearly_pricedesc)
