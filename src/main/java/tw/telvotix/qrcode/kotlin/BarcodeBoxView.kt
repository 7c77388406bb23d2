/*
 * Overlay view that strokes a single red rounded rectangle, which setRect replaces before asking
 * for a redraw.
 */
package tw.telvotix.qrcode.kotlin

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

class BarcodeBoxView(context: Context ) : View(context) {

    private val paint = Paint()
    private var  mRect = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.style = Paint.Style.STROKE
        paint.color = Color.RED
        paint.strokeWidth = 5.0F
        canvas.drawRoundRect(mRect, 10.0f, 10.0f, paint)
    }

    fun setRect(rect: RectF) {
        mRect = rect
        // invalidate makes onDraw run again with the new rectangle.
        invalidate()
        requestLayout()

    }
}
