/*
 * Edits four recipe filter values (diet type, diet, preparation time, calories) held in Prefs. The
 * "RecipeType" extra picks which set is edited: "AllRecp" selects the general set, and any other
 * value selects the favourites set. onCreate loads that set into four text views. Tapping a row
 * opens FilterRecipeSelectionActivity, and onActivityResult writes the returned "result" string
 * back into the matching view. Prefs change only when apply copies the four view texts back and
 * finishes.
 */
package com.fenraria.thirtydayabchallengefree.food

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.SFProTextView
import com.fenraria.thirtydayabchallengefree.utility.SwipeBackGesture

class FilterRecipeActivity : AppCompatActivity() {
    lateinit var imbtnBack: ImageButton

    /**
     * Assigned in onCreate and read with !! in the click handlers, which cannot run before
     * onCreate returns.
     */
    var pref: Prefs? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filterrecipe)
        imbtnBack = findViewById(R.id.imbtnBack)

        // Listeners are attached before pref is assigned on the next line. This works because the
        // lambdas read pref only when clicked.
        onClicklistener()
        pref = Prefs(this)
        // Kotlin's nullable String.equals returns false for a null extra, so a missing
        // "RecipeType" loads the favourites set.
        if (intent.getStringExtra("RecipeType").equals("AllRecp")) {
            findViewById<SFProTextView>(R.id.tv_diettype).setText(pref!!.dietType)
            findViewById<SFProTextView>(R.id.tv_diet).setText(pref!!.diet1)
            findViewById<SFProTextView>(R.id.tv_preparationtime).setText(pref!!.prepareTime)
            findViewById<SFProTextView>(R.id.tv_calories).setText(pref!!.calories)
        } else {
            findViewById<SFProTextView>(R.id.tv_diettype).setText(pref!!.favDietType)
            findViewById<SFProTextView>(R.id.tv_diet).setText(pref!!.favDiet)
            findViewById<SFProTextView>(R.id.tv_preparationtime).setText(pref!!.favPrepareTime)
            findViewById<SFProTextView>(R.id.tv_calories).setText(pref!!.favCalories)
        }
        SwipeBackGesture(this, false)
    }

    fun onClicklistener() {
        imbtnBack.setOnClickListener {
            finish()
        }
        // Each row uses its own request code (1 type, 2 diet, 3 time, 4 calories), which
        // onActivityResult uses to route the reply. The "type" extra names the list, and
        // "selected_str" carries the view's current text.
        findViewById<RelativeLayout>(R.id.rel_type).setOnClickListener {
            val intent = Intent(this, FilterRecipeSelectionActivity::class.java)
            intent.putExtra("type", "type")
            intent.putExtra("selected_str", findViewById<SFProTextView>(R.id.tv_diettype).text.toString())
            startActivityForResult(intent, 1)
        }

        findViewById<RelativeLayout>(R.id.rel_diet).setOnClickListener {
            val intent = Intent(this, FilterRecipeSelectionActivity::class.java)
            intent.putExtra("type", "diet")
            intent.putExtra("selected_str", findViewById<SFProTextView>(R.id.tv_diet).text.toString())
            startActivityForResult(intent, 2)
        }

        findViewById<RelativeLayout>(R.id.rel_preparationtime).setOnClickListener {
            val intent = Intent(this, FilterRecipeSelectionActivity::class.java)
            intent.putExtra("type", "time")
            intent.putExtra("selected_str", findViewById<SFProTextView>(R.id.tv_preparationtime).text.toString())
            startActivityForResult(intent, 3)
        }

        findViewById<RelativeLayout>(R.id.rel_calories).setOnClickListener {
            val intent = Intent(this, FilterRecipeSelectionActivity::class.java)
            intent.putExtra("type", "calories")
            intent.putExtra("selected_str", findViewById<SFProTextView>(R.id.tv_calories).text.toString())
            startActivityForResult(intent, 4)
        }

        // Repeats the RecipeType test from onCreate, so values are saved to the same Prefs set
        // they were loaded from.
        findViewById<SFProTextView>(R.id.btnapply).setOnClickListener {
            if (intent.getStringExtra("RecipeType").equals("AllRecp")) {
                pref!!.dietType = findViewById<SFProTextView>(R.id.tv_diettype).text.toString()
                pref!!.diet1 = findViewById<SFProTextView>(R.id.tv_diet).text.toString()
                pref!!.prepareTime = findViewById<SFProTextView>(R.id.tv_preparationtime).text.toString()
                pref!!.calories = findViewById<SFProTextView>(R.id.tv_calories).text.toString()
            } else {
                pref!!.favDietType = findViewById<SFProTextView>(R.id.tv_diettype).text.toString()
                pref!!.favDiet = findViewById<SFProTextView>(R.id.tv_diet).text.toString()
                pref!!.favPrepareTime = findViewById<SFProTextView>(R.id.tv_preparationtime).text.toString()
                pref!!.favCalories = findViewById<SFProTextView>(R.id.tv_calories).text.toString()
            }

            // The result Intent carries no extras. The caller learns only RESULT_OK and must read
            // the new values from Prefs.
            val data = Intent()
            setResult(Activity.RESULT_OK, data)
            finish()
        }
        // Resets only the displayed texts to the "any" string. Prefs stay unchanged unless apply
        // is then pressed, and the screen stays open.
        findViewById<SFProTextView>(R.id.btnclear).setOnClickListener {
            findViewById<SFProTextView>(R.id.tv_diettype).setText(resources.getString(R.string.any))
            findViewById<SFProTextView>(R.id.tv_diet).setText(resources.getString(R.string.any))
            findViewById<SFProTextView>(R.id.tv_preparationtime).setText(resources.getString(R.string.any))
            findViewById<SFProTextView>(R.id.tv_calories).setText(resources.getString(R.string.any))
            // RESULT_OK is set here too, so leaving after a clear still reports RESULT_OK to the
            // caller even if nothing was saved.
            val data = Intent()
            setResult(Activity.RESULT_OK, data)
        }


    }

    /**
     * The request codes match the row listeners. A reply other than RESULT_OK leaves the view as
     * it was. On RESULT_OK, data and its extras are dereferenced with !!, so the selection screen
     * must return a "result" extra. For example, code 3 with RESULT_OK updates only the
     * preparation time text.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                findViewById<SFProTextView>(R.id.tv_diettype).setText(data!!.extras!!.getString("result"))
            }
        }
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                findViewById<SFProTextView>(R.id.tv_diet).setText(data!!.extras!!.getString("result"))

            }
        }
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                findViewById<SFProTextView>(R.id.tv_preparationtime).setText(data!!.extras!!.getString("result"))
            }
        }
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                findViewById<SFProTextView>(R.id.tv_calories).setText(data!!.extras!!.getString("result"))
            }
        }
    }

}
