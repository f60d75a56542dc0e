/*
 * Holds the collapse fraction that ExpandableLayout reads in onMeasure, and moves it toward a
 * target with a ValueAnimator.
 */
package app.widget.expandable.core.layout.anim

import android.animation.ValueAnimator
import app.widget.expandable.core.layout.ExpandableLayout

/** Animates how far [layout] is collapsed: [value] 0 shows it whole, 1 only its expand view. */
class ExpandAnimator(private val layout: ExpandableLayout) {

    @JvmField var collapsed = true
    var value = 1f
        private set
    private var running: ValueAnimator? = null

    fun animateTo(target: Float) {
        // The flags are set before animating, so expanded already reflects the target during the
        // animation.
        collapsed = target >= 1f
        layout.expanded = !collapsed
        // The running animation is cancelled and the new one starts from the current value.
        // Reversing at 0.4, for example, continues from 0.4 rather than jumping.
        running?.cancel()
        running = ValueAnimator.ofFloat(value, target).apply {
            addUpdateListener {
                value = it.animatedValue as Float
                layout.requestLayout()
            }
            start()
        }
    }
}
