/*
 * Forwards any click on its view to CartListener.addProducts, whatever view was clicked.
 */
package app.cart.adapter

import android.view.View
import app.main.shop.listener.CartListener

class AddProductsClickListener(private val listener: CartListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener.addProducts()
    }
}
