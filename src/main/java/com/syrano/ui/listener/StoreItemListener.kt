package com.syrano.ui.listener

import android.view.View
import com.syrano.data.model.Store

/** What a store row reports: StoreFragment implements it. */
interface StoreItemListener {
    fun onAddToCart(store: Store)
    fun onRemoveFromCart(store: Store)
    fun onQuantityChanged(store: Store, quantity: String)
    fun onStoreClick(view: View, store: Store)
}
