/*
 * Quantity changes, removals and stock overflow go through these callbacks, keyed by product id or
 * by the Cart row.
 */
package app.main.shop.listener

import com.syrano.data.model.Cart

/** What the cart's rows report to the cart screen. */
interface CartListener {
    fun increaseQuantity(productId: String)
    fun decreaseQuantity(productId: String)
    fun updateQuantity(cart: Cart, quantity: String)
    fun removeFromCart(cart: Cart)
    fun onQuantityExceedsStock(cart: Cart)
    /** The empty cart's "add products" button. */
    fun addProducts()
}
