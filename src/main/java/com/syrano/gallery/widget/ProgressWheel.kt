package com.syrano.gallery.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.syrano.kkemjobs.R

/** A wheel that draws an arc turning once a second from [spinStartTime] while [spinning]. */
class ProgressWheel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var spinStartTime = 0L
    var spinning = false
    private val bounds = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.colorAccent)
    }

    override fun onDraw(canvas: Canvas) {
        if (!spinning) return
        val inset = paint.strokeWidth
        bounds.set(inset, inset, width - inset, height - inset)
        val angle = (SystemClock.uptimeMillis() - spinStartTime) % 1000 * 0.36f
        canvas.drawArc(bounds, angle, 270f, false, paint)
        invalidate()
    }
}
