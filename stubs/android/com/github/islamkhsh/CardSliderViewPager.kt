// Stand-in for the CardSlider library's CardSliderViewPager (com.github.islamkhsh), not the real library: a
// horizontal androidx ViewPager2 in a frame; a tap on its pages also clicks the slider, when it has a click listener.
package com.github.islamkhsh

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * Layout attributes such as cardSlider_pageMargin or auto_slide_time are not read, so pages fill
 * the frame and never slide on their own.
 */
class CardSliderViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val pager = ViewPager2(context)

    /** The indicator that shows this pager's pages (see CardSliderIndicator). */
    internal var indicator: CardSliderIndicator? = null

    /** The page shown, from 0. */
    internal val currentItem get() = pager.currentItem

    var adapter: RecyclerView.Adapter<*>?
        get() = pager.adapter
        set(value) {
            pager.adapter = value
            indicator?.requestLayout()
        }

    private val taps = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent) = hasOnClickListeners() && performClick()
    })

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        taps.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                indicator?.invalidate()
            }
        })
    }
}
