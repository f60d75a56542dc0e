/*
 * Binds paged Store rows to StoreViewHolder and routes their clicks to StoreItemListener through
 * StoreQuantityClickListener. Rows are diffed by product id. A non-null quantity shows the
 * quantity group in place of the add button, and isStoreAvailable enables or disables the add and
 * plus buttons.
 */
package com.syrano.ui.store

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import app.client.ui.store.adapter.StoreViewHolder
import app.feed.images.ImagePagerAdapter
import com.syrano.data.model.Store
import com.syrano.kkemjobs.R
import com.syrano.ui.listener.StoreItemListener
import unnamed.StoreQuantityClickListener

/** The store's products; a product in the cart shows its quantity controls instead of the add button. */
class StoreAdapter(private val activity: Activity, private val listener: StoreItemListener) :
    PagedListAdapter<Store, StoreViewHolder>(DIFF_CALLBACK) {

    /** False while the shop is closed or the user is beyond the delivery limit: nothing can be ordered. */
    var isStoreAvailable = false

    companion object {
        /**
         * The same product id means the same row. Rows whose contents are equal are not rebound,
         * so any field change, including the quantity, redraws the row.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Store>() {
            override fun areItemsTheSame(oldItem: Store, newItem: Store) = oldItem.productId == newItem.productId
            override fun areContentsTheSame(oldItem: Store, newItem: Store) = oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = StoreViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.layout_item_gallery_recyclerview, parent, false)
    )

    override fun onBindViewHolder(holder: StoreViewHolder, position: Int) {
        // Placeholders that are not yet loaded come back null, and the row is left as it was.
        val store = getItem(position) ?: return
        holder.nameView.text = store.name
        holder.amountView.text = "₹ ${store.price}"
        holder.quantityView.text = "${store.measurement}${store.unit}"
        holder.quantityInput.setText(store.quantity)
        holder.quantityGroup.visibility = if (store.quantity != null) View.VISIBLE else View.GONE
        holder.addToCartButton.visibility = if (store.quantity != null) View.GONE else View.VISIBLE
        // Only the add and plus buttons depend on the flag, so minus and typed quantities still
        // work while ordering is off. A change of isStoreAvailable reaches a row only when that
        // row is bound again.
        holder.addToCartButton.isEnabled = isStoreAvailable
        holder.plusButton.isEnabled = isStoreAvailable
        // The first argument tells the shared listener which view was clicked: 0 is add, 1 is
        // plus, 2 is minus and 3 is the image pager.
        holder.addToCartButton.setOnClickListener(StoreQuantityClickListener(0, holder, listener, store))
        holder.plusButton.setOnClickListener(StoreQuantityClickListener(1, holder, store, listener))
        holder.minusButton.setOnClickListener(StoreQuantityClickListener(2, holder, store, listener))
        // Passes the raw typed text whenever an editor action fires. Returning false leaves the
        // action's default handling in place.
        holder.quantityInput.setOnEditorActionListener { view, _, _ ->
            listener.onQuantityChanged(store, view.text.toString())
            false
        }
        val urls = store.images.map { "https://s3.amazonaws.com/media.example/files$it" }.toTypedArray()
        holder.viewPager.adapter = ImagePagerAdapter(activity, urls, null, isProductImage = true)
        // The pager is the shared element of the product screen, so each row's pager needs its own name.
        ViewCompat.setTransitionName(holder.viewPager, "product_${store.productId}")
        holder.viewPager.setOnClickListener(StoreQuantityClickListener(3, holder, listener, store))
    }
}
