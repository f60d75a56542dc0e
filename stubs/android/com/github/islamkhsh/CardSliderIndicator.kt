// Stand-in for the CardSlider library's CardSliderIndicator (com.github.islamkhsh), not the real library: one dot
// per page of the nearest CardSliderViewPager (found among the siblings of the indicator or of its ancestors, up to
// the list row), the current page's dot darker.
package com.github.islamkhsh

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

class CardSliderIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val dot = 8 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var pager: CardSliderViewPager? = null

    private val count get() = pager?.adapter?.itemCount ?: 0

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The pager is found by searching nearby views, whereas the library's pager names its
        // indicator through its cardSlider_indicator attribute.
        pager = findPager()?.also { it.indicator = this }
        requestLayout()
    }

    /** Dots one dot-width apart. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val dots = if (count == 0) 0f else (2 * count - 1) * dot
        setMeasuredDimension(
            resolveSize(dots.toInt() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(dot.toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val selected = pager?.currentItem ?: 0
        val left = (width - (2 * count - 1) * dot) / 2
        for (i in 0 until count) {
            paint.color = if (i == selected) Color.DKGRAY else Color.LTGRAY
            canvas.drawCircle(left + 2 * i * dot + dot / 2, height / 2f, dot / 2, paint)
        }
    }

    private fun findPager(): CardSliderViewPager? {
        var group = parent as? ViewGroup
        while (group != null && group !is RecyclerView) {
            group.findPagerIn()?.let { return it }
            group = group.parent as? ViewGroup
        }
        return null
    }

    private fun ViewGroup.findPagerIn(): CardSliderViewPager? =
        children.firstNotNullOfOrNull { it as? CardSliderViewPager ?: (it as? ViewGroup)?.findPagerIn() }
}
