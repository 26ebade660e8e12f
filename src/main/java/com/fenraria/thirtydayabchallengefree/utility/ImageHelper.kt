/*
 * Makes rounded-corner copies of bitmaps by first drawing a rounded rectangle as a mask, then
 * drawing the bitmap over it.
 */
package com.fenraria.thirtydayabchallengefree.utility

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF

object ImageHelper {
    /** A copy of [bitmap] with its corners rounded by [pixels]. */
    fun getRoundedCornerBitmap(bitmap: Bitmap, pixels: Int): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        canvas.drawRoundRect(RectF(rect), pixels.toFloat(), pixels.toFloat(), paint)
        // SRC_IN keeps the source only where the mask was drawn, so pixels outside the rounded
        // corners stay transparent in the ARGB_8888 output.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }
}
