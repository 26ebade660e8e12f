/*
 * Views of activity_pass_change under the names PasswordChangeActivity's synthetic import uses,
 * each looked up with findViewById.
 */
package kotlinx.android.synthetic.main.activity_pass_change

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.fenraria.thirtydayabchallengefree.R

val Activity.btnUpdate: TextView get() = findViewById(R.id.btnUpdate)
val Activity.etOldPass: EditText get() = findViewById(R.id.etOldPass)
val Activity.etNewPass: EditText get() = findViewById(R.id.etNewPass)
val Activity.etRepeatPass: EditText get() = findViewById(R.id.etRepeatPass)
