package com.syrano.ui.order

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.core.ui.order.OrderViewModel
import com.syrano.kkemjobs.R

/** Shows the amount handed by the order form and sends the order the form filled in. */
class PaymentFragment : Fragment(R.layout.fragment_payment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val orderViewModel = ViewModelProvider(requireActivity()).get(OrderViewModel::class.java)
        val amount = requireArguments().getString("amount", "0")
        view.findViewById<TextView>(R.id.txtAmount).text = "₹ $amount"
        orderViewModel.isLoading.observe(viewLifecycleOwner) {
            view.findViewById<ProgressBar>(R.id.loading).visibility = if (it) View.VISIBLE else View.GONE
        }
        val payButton = view.findViewById<Button>(R.id.btnPay)
        payButton.setOnClickListener {
            orderViewModel.placeOrder(requireContext(), amount, requireArguments().getBoolean("isFromEkart")) { order ->
                if (this.view == null) return@placeOrder
                view.findViewById<TextView>(R.id.txtPaymentStatus).text =
                    if (order != null) getString(R.string.order_placed, order.token) else getString(R.string.order_failed)
                payButton.isEnabled = order == null
            }
        }
    }
}
