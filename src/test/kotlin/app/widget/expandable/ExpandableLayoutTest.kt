/*
 * Checks that ExpandableLayout measures only its expand view when closed and animates up to all
 * three children when opened. The children are 40, 100 and 20 high, so the closed height is 40 and
 * the fully open height is 160. The test is one sequence in which each click starts from the state
 * the previous one left. heightAfter moves the paused clock in 10 ms steps, then measures at 360
 * wide with the height unspecified.
 */
package app.widget.expandable

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.LinearLayout.LayoutParams
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.widget.expandable.core.layout.ExpandableLayout
import com.syrano.kkemjobs.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class ExpandableLayoutTest {

    @Test
    fun expandAndCloseViewsAndToggleAnimateTheHeight() {
        ShadowChoreographer.setPaused(true) // the clock moves only as the test idles, one frame at a time
        val context = ApplicationProvider.getApplicationContext<Context>()
        val layout = ExpandableLayout(context).apply {
            addView(View(context).apply { id = R.id.expand_view }, LayoutParams(LayoutParams.MATCH_PARENT, 40))
            addView(View(context), LayoutParams(LayoutParams.MATCH_PARENT, 100))
            addView(View(context).apply { id = R.id.close_view }, LayoutParams(LayoutParams.MATCH_PARENT, 20))
        }
        fun heightAfter(ms: Long): Int {
            // The clock moves only in whole 10 ms frames, so heightAfter(0) measures without
            // moving it.
            repeat((ms / 10).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }
            layout.measure(MeasureSpec.makeMeasureSpec(360, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED)
            return layout.measuredHeight
        }
        assertEquals(40, heightAfter(0))

        layout.expandView!!.performClick()
        assertTrue(layout.expanded)
        // After 100 ms of animation, the height lies strictly between the closed and open heights.
        assertTrue(heightAfter(100) in 41..159)
        assertEquals(160, heightAfter(400))
        // The animator ends at 0 when open and at 1 after closing.
        assertEquals(0f, layout.animator.value)

        layout.closeView!!.performClick()
        assertEquals(false to true, layout.expanded to layout.animator.collapsed)
        assertEquals(40, heightAfter(400))
        assertEquals(1f, layout.animator.value)

        // the expand view toggles through the controller: open, then closed again
        layout.expandView!!.performClick()
        assertEquals(160, heightAfter(400))
        layout.expandView!!.performClick()
        assertEquals(40, heightAfter(400))
        // the close view toggles through the animator: a closed layout opens
        layout.closeView!!.performClick()
        // Here the close view opens the layout, because the layout was closed when it was tapped.
        assertEquals(160, heightAfter(400))
    }
}
