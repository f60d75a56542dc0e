/*
 * Builds the navigation action to the payment screen, carrying the amount and two flags in its
 * argument bundle.
 */
package app.core.ui.order

import android.os.Bundle
import androidx.navigation.NavDirections
import com.syrano.kkemjobs.R

/** The order form's actions, written by hand in the shape Safe Args generates. */
class OrderFormFragmentDirections private constructor() {
    class NavigateToPayment(val amount: String) : NavDirections {
        /**
         * Set these after navigateToPayment and before navigating, because getArguments reads them
         * each time it builds the bundle.
         */
        var isFromEkart: Boolean = false
        var isCouponApplied: Boolean = false

        override fun getActionId(): Int = R.id.navigate_to_payment

        override fun getArguments(): Bundle = Bundle().apply {
            putString("amount", amount)
            putBoolean("isFromEkart", isFromEkart)
            putBoolean("isCouponApplied", isCouponApplied)
        }
    }

    companion object {
        @JvmStatic
        fun navigateToPayment(amount: String): NavigateToPayment = NavigateToPayment(amount)
    }
}
