/*
 * Plays the video track of an MP4 file onto a Surface: MediaExtractor feeds a MediaCodec decoder
 * whose output buffers are rendered straight to the surface, each frame paced by a FrameCallback.
 * The constructor throws IOException for a file with no video track; play() runs on a PlayTask's
 * own thread until the clip ends (or, in loop mode, until requestStop).
 */
package com.fenraria.thirtydayabchallengefree.playvideosurfaceview

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface
import java.io.File
import java.io.IOException

class MoviePlayer(
    private val sourceFile: File,
    private val outputSurface: Surface,
    private val frameCallback: FrameCallback
) {
    /**
     * Told on the main thread, through PlayTask, once play() has returned, whether the clip ended,
     * a stop was requested or playback threw.
     */
    interface PlayerFeedback {
        fun playbackStopped()
    }

    /** Told before and after each frame is shown, and when a loop starts over. */
    interface FrameCallback {
        /**
         * Called just before a frame is released to the surface, with its presentation time in
         * microseconds; blocking here delays that frame, which is how pacing works.
         */
        fun preRender(presentationTimeUsec: Long)
        fun postRender()
        /**
         * Called after the extractor is rewound and the decoder flushed, before the first frame of
         * the next pass.
         */
        fun loopReset()
    }

    /**
     * Both flags are volatile because requestStop and setLoopMode can be called from a thread
     * other than the one running decode, which checks them on each pass.
     */
    @Volatile
    private var stopRequested = false
    @Volatile
    private var loop = false

    /**
     * Opening the file here makes a file with no video track fail in the constructor rather than
     * later on the playback thread; the extractor is released either way.
     */
    init {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(sourceFile.toString())
            videoTrack(extractor)
        } finally {
            extractor.release()
        }
    }

    fun setLoopMode(loopMode: Boolean) {
        loop = loopMode
    }

    fun requestStop() {
        stopRequested = true
    }

    @Throws(IOException::class)
    fun play() {
        val extractor = MediaExtractor()
        var decoder: MediaCodec? = null
        try {
            extractor.setDataSource(sourceFile.toString())
            val track = videoTrack(extractor)
            extractor.selectTrack(track)
            val format = extractor.getTrackFormat(track)
            // The track's MIME type picks the decoder; configuring it with the surface sends
            // decoded frames straight to the screen instead of into buffers the code would read.
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            decoder.configure(format, outputSurface, null, 0)
            decoder.start()
            decode(extractor, decoder)
        } finally {
            decoder?.stop()
            decoder?.release()
            extractor.release()
        }
    }

    private fun decode(extractor: MediaExtractor, decoder: MediaCodec) {
        val info = MediaCodec.BufferInfo()
        var inputDone = false
        // Each pass queues at most one input sample and takes at most one output buffer; each
        // dequeue waits up to TIMEOUT_USEC, so a stop is noticed within about 20 ms plus any wait
        // in preRender.
        while (!stopRequested) {
            if (!inputDone) {
                val index = decoder.dequeueInputBuffer(TIMEOUT_USEC)
                if (index >= 0) {
                    val size = extractor.readSampleData(decoder.getInputBuffer(index)!!, 0)
                    // A negative size means the extractor has run out of samples: an empty buffer
                    // flagged END_OF_STREAM tells the decoder, and no more input is fed until a
                    // loop restart.
                    if (size < 0) {
                        decoder.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        // The sample's timestamp travels with it and comes back as
                        // presentationTimeUs on the output side, which preRender paces against.
                        decoder.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
                        extractor.advance()
                    }
                }
            }
            val index = decoder.dequeueOutputBuffer(info, TIMEOUT_USEC)
            // Negative indexes are try-again-later or format or buffer change notices; none
            // carries a frame, so the loop simply polls again.
            if (index < 0) continue
            // A zero-size buffer, such as a bare end-of-stream marker, is released without
            // rendering and without callbacks.
            val render = info.size > 0
            if (render) frameCallback.preRender(info.presentationTimeUs)
            decoder.releaseOutputBuffer(index, render)
            if (render) frameCallback.postRender()
            // At end of stream the method returns unless loop mode is on; then the extractor seeks
            // to the first sync frame and flush discards the decoder's pending buffers before
            // input resumes.
            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                if (!loop) return
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
                decoder.flush()
                frameCallback.loopReset()
                inputDone = false
            }
        }
    }

    /**
     * Index of the first track whose MIME type starts with "video/"; a file with audio at track 0
     * and video at track 1 gives 1.
     */
    private fun videoTrack(extractor: MediaExtractor): Int =
        (0 until extractor.trackCount).firstOrNull {
            extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
        } ?: throw IOException("No video track in $sourceFile")

    /** Runs play() on a thread of its own; the feedback hears on the main thread when it ends. */
    class PlayTask(private val player: MoviePlayer?, private val feedback: PlayerFeedback) : Runnable {
        // Guards stopped, which run's finally block sets and waitForStop waits on.
        private val lock = java.lang.Object()
        private var stopped = false

        fun execute() {
            Thread(this, "MoviePlayer").start()
        }

        fun requestStop() {
            player?.requestStop()
        }

        // Returns only once run has finished and play() has released its decoder; the loop also
        // covers spurious wakeups.
        fun waitForStop() {
            synchronized(lock) {
                while (!stopped) lock.wait()
            }
        }

        override fun run() {
            try {
                player?.play()
            } catch (e: Exception) {
                // Errors are logged rather than rethrown, so waiters are still woken and the
                // feedback still hears playbackStopped.
                Log.e("MoviePlayer", "playback failed", e)
            } finally {
                synchronized(lock) {
                    stopped = true
                    lock.notifyAll()
                }
                // Posted to the main looper so the feedback can touch views; it runs after stopped
                // has been set.
                Handler(Looper.getMainLooper()).post { feedback.playbackStopped() }
            }
        }
    }

    companion object {
        private const val TIMEOUT_USEC = 10000L
    }
}
