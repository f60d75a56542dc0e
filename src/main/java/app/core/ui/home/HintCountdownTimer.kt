/*
 * A countdown that does nothing on each tick and, when it finishes, hides the fragment's
 * seeNewText view if the view is there.
 */
package app.core.ui.home

import android.os.CountDownTimer
import android.view.View
import com.syrano.ui.home.HomeFragment

/** Hides the fragment's "see new" text when the time is up. */
class HintCountdownTimer(private val fragment: HomeFragment, total: Long, tick: Long) : CountDownTimer(total, tick) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        fragment.seeNewText?.visibility = View.GONE
    }
}
