package com.fenraria.thirtydayabchallengefree.utility

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object DateUtils {
    private var spotifyConnected = false

    /**
     * How long ago a post was written, e.g. "5 minutes ago" or "2 days ago". [createdAt] is
     * "yyyy-MM-dd'T'HH:mm:ss.SSSZ"; text in another form is returned unchanged.
     */
    fun getDaysBetweenTwoDates(createdAt: String): CharSequence {
        val time = parseCreatedAt(createdAt) ?: return createdAt
        val now = System.currentTimeMillis()
        return android.text.format.DateUtils.getRelativeTimeSpanString(
            minOf(time, now), now, android.text.format.DateUtils.MINUTE_IN_MILLIS
        )
    }

    /** The time of a "yyyy-MM-dd'T'HH:mm:ss.SSSZ" stamp, or null for text in another form. */
    fun parseCreatedAt(createdAt: String): Long? = try {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(createdAt)!!.time
    } catch (e: ParseException) {
        null
    }

    /** Process-wide "Spotify app remote is connected" flag. */
    fun setSpotifyConnected(connected: Boolean) {
        spotifyConnected = connected
    }

    fun isSpotifyConnected(): Boolean = spotifyConnected
}
