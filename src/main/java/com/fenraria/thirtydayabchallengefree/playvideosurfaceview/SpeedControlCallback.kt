/*
 * Paces MoviePlayer's frames: before a frame is shown it sleeps until as much time has passed since
 * the previous frame as their presentation times differ (at most a second); after a loop restarts,
 * the first frame waits LOOP_GAP_USEC.
 */
package com.fenraria.thirtydayabchallengefree.playvideosurfaceview

class SpeedControlCallback : MoviePlayer.FrameCallback {
    private var prevPtsUsec = 0L
    private var prevShownNsec = 0L
    private var looped = false

    override fun preRender(presentationTimeUsec: Long) {
        if (prevShownNsec != 0L) {
            val gapUsec = if (looped) LOOP_GAP_USEC
            else (presentationTimeUsec - prevPtsUsec).coerceIn(0L, MAX_GAP_USEC)
            val waitNsec = prevShownNsec + gapUsec * 1000 - System.nanoTime()
            if (waitNsec > 0) Thread.sleep(waitNsec / 1000000, (waitNsec % 1000000).toInt())
        }
        looped = false
        prevPtsUsec = presentationTimeUsec
        prevShownNsec = System.nanoTime()
    }

    override fun postRender() {
    }

    override fun loopReset() {
        looped = true
    }

    companion object {
        private const val MAX_GAP_USEC = 1000000L
        private const val LOOP_GAP_USEC = 100000L
    }
}
