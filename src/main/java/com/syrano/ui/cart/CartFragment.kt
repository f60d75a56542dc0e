package com.syrano.ui.cart

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.cart.adapter.CartAdapter
import app.cart.adapter.OfferAdapter
import app.core.ui.order.ServiceFragmentArgs
import app.main.shop.listener.CartListener
import com.syrano.data.local.AppDatabase
import com.syrano.data.model.Cart
import com.syrano.data.model.order.Product
import com.syrano.data.remote.ApiClient
import com.syrano.kkemjobs.R
import com.syrano.ui.MainActivity
import kotlinx.coroutines.launch
import timber.log.Timber

/** The cart's rows from Room, the server's offers, and the checkout into the order form. */
class CartFragment : Fragment(), CartListener {

    private val cartDao by lazy { AppDatabase.getInstance(requireContext()).cartDao() }
    private var cartItems = listOf<Cart>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cartAdapter = CartAdapter(requireActivity(), this)
        val offerAdapter = OfferAdapter(requireActivity())
        view.findViewById<RecyclerView>(R.id.recyclerViewCart).adapter = cartAdapter
        view.findViewById<RecyclerView>(R.id.recyclerViewOffers).adapter = offerAdapter
        cartDao.getCart().observe(viewLifecycleOwner) {
            cartItems = it
            cartAdapter.setCartItems(it)
            view.findViewById<TextView>(R.id.txtTotal).text = getString(R.string.cart_total, total())
            view.findViewById<Button>(R.id.btnCheckout).isEnabled = it.isNotEmpty()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                offerAdapter.stores.addAll(ApiClient.apiService.getOffers().data)
                offerAdapter.notifyDataSetChanged()
                view.findViewById<View>(R.id.txtOffers).visibility =
                    if (offerAdapter.stores.isEmpty()) View.GONE else View.VISIBLE
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        view.findViewById<Button>(R.id.btnCheckout).setOnClickListener {
            val products = cartItems.map {
                Product(it.productId, it.productName, it.actual_price, it.priceUnit, it.quantity, it.measurement, it.unit, it.images)
            }
            // the user's location as the store last found or picked it (StoreViewModel.updateLocation), "0" for none
            val location = requireContext().getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
            findNavController().navigate(
                R.id.navigation_service,
                ServiceFragmentArgs(price = total(), isFromEkart = true, orderProducts = products.toTypedArray(),
                    latitude = location.getString("latitude", "0")!!, longitude = location.getString("longitude", "0")!!).toBundle()
            )
        }
    }

    override fun onStart() {
        super.onStart()
        (activity as MainActivity).setHomeMode(true)
    }

    /** What the cart costs: each row's unit price (the exclusive one when it applies) times its quantity. */
    private fun total() = cartItems.sumOf { it.priceUnit.toDouble() * (it.quantity.toIntOrNull() ?: 0) }.toString()

    override fun increaseQuantity(productId: String) {
        Timber.d("CartPlus: $productId")
    }

    override fun decreaseQuantity(productId: String) {
        Timber.d("CartMinus: $productId")
    }

    override fun updateQuantity(cart: Cart, quantity: String) {
        lifecycleScope.launch { cartDao.insert(cart.copy(quantity = quantity)) }
    }

    override fun removeFromCart(cart: Cart) {
        lifecycleScope.launch { cartDao.delete(cart.productId) }
    }

    /** The quantity is brought down to the stock; with none left the row goes. */
    override fun onQuantityExceedsStock(cart: Cart) {
        val stock = cart.availableStock ?: return
        if (stock > 0) updateQuantity(cart, stock.toString()) else removeFromCart(cart)
    }

    override fun addProducts() {
        findNavController().navigate(R.id.bottom_nav_store)
    }
}
