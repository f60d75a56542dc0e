/*
 * Two callbacks from an order row, each given that row's Order.
 */
package app.core.util.listener

import com.syrano.data.model.Order

interface OrderClickListener {
    fun onOrderClick(order: Order)

    fun onViewProducts(order: Order)
}
