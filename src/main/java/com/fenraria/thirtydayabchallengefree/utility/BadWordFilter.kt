package com.fenraria.thirtydayabchallengefree.utility

import android.content.Context
import com.fenraria.thirtydayabchallengefree.R

object BadWordFilter {
    /** [text] with every word of R.array.bad_words (whole words, any case) replaced by '*'s. */
    fun getCensoredText(ctx: Context, text: String): String {
        var result = text
        for (word in ctx.resources.getStringArray(R.array.bad_words)) {
            result = Regex("\\b" + Regex.escape(word) + "\\b", RegexOption.IGNORE_CASE)
                .replace(result) { "*".repeat(it.value.length) }
        }
        return result
    }
}
