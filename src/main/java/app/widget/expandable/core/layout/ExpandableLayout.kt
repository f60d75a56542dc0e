/*
 * A LinearLayout, forced vertical, whose measured height is scaled between the full height of its
 * children and a collapsed height. The scale comes from ExpandAnimator's value:
 * AnimationController starts the animator toward 0 or 1, and every animation frame requests a
 * layout so onMeasure applies the new value. The expand and close views are found by id as
 * children are added, and each gets its own ToggleClickListener on this layout.
 */
package app.widget.expandable.core.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.widget.expandable.core.controller.AnimationController
import app.widget.expandable.core.layout.anim.ExpandAnimator
import com.syrano.kkemjobs.R
import unnamed.ToggleClickListener
import kotlin.math.roundToInt

/**
 * A vertical layout that shows only its expand view (the child with id `expand_view`) while
 * collapsed and all its children while expanded. A click on the expand view or on the close view
 * (id `close_view`) runs [expandListener] or [closeListener].
 */
class ExpandableLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    @JvmField var expanded = false
    /**
     * Must come before controller, which takes it. Kotlin property initializers run in declaration
     * order.
     */
    @JvmField val animator = ExpandAnimator(this)
    @JvmField val controller = AnimationController(animator)
    @JvmField var closeListener: View.OnClickListener = ToggleClickListener(0, this)
    @JvmField var expandListener: View.OnClickListener = ToggleClickListener(1, this)
    @JvmField var expandView: View? = null
    @JvmField var closeView: View? = null

    init {
        orientation = VERTICAL
    }

    /**
     * Runs for every added child, including children inflated from XML. A later child with the
     * same id replaces the stored reference and gets its own listener.
     */
    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        when (child.id) {
            R.id.expand_view -> {
                expandView = child
                child.setOnClickListener(ToggleClickListener(2, this))
            }
            R.id.close_view -> {
                closeView = child
                child.setOnClickListener(ToggleClickListener(3, this))
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured first, so the expand view's measuredHeight below is current.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val closed = paddingTop + (expandView?.measuredHeight ?: 0)
        // Example: full height 500 px, paddingTop 10, expand view 90 gives closed = 100. At value
        // 0.5 the height is 500 - 400 × 0.5 = 300. With no expand view, the collapsed height is
        // paddingTop alone.
        val height = measuredHeight - (measuredHeight - closed) * animator.value
        setMeasuredDimension(measuredWidth, height.roundToInt())
    }
}
