/*
 * Gives each of these TextViews a typeface read from an app asset. The companion loads the asset
 * at most once and shares the result with later instances; if loading throws, every view keeps its
 * default font.
 */
package com.fenraria.thirtydayabchallengefree.utility

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A TextView in SF Pro Text (assets/SF-Pro-Text-Regular.ttf); keeps the default font if the asset is missing. */
class SFProTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        // The current style is kept on the new face, or NORMAL if no typeface is set yet, so a
        // bold attribute from XML still applies.
        font(context)?.let { setTypeface(it, typeface?.style ?: Typeface.NORMAL) }
    }

    companion object {
        private var loaded = false
        private var cached: Typeface? = null

        private fun font(context: Context): Typeface? {
            if (!loaded) {
                cached = try {
                    Typeface.createFromAsset(context.assets, "SF-Pro-Text-Regular.ttf")
                } catch (e: Exception) {
                    null
                }
                // The flag is set even after a failure, so a missing asset is not looked up again
                // and cached stays null.
                loaded = true
            }
            return cached
        }
    }
}
