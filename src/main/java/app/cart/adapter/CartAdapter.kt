/*
 * Shows a shopping cart in a RecyclerView. Each Cart becomes a row with its name, prices,
 * measurement, an editable quantity, plus and minus buttons and an image slider. An empty list
 * becomes a single placeholder row instead. setCartItems replaces the backing list and redraws
 * everything, and getItemCount, getItemViewType and onCreateViewHolder then agree on view type 0
 * for cart rows and 1 for the placeholder. Quantity button clicks, the add-products button and
 * quantities above stock all go to the CartListener passed in, so the adapter itself never changes
 * cart data.
 */
package app.cart.adapter

import android.app.Activity
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.github.islamkhsh.CardSliderIndicator
import com.github.islamkhsh.CardSliderViewPager
import com.google.android.material.button.MaterialButton
import com.syrano.data.model.Cart
import com.syrano.kkemjobs.R

import app.feed.images.ImagePagerAdapter
import app.main.shop.listener.CartListener

import timber.log.Timber

import unnamed.CartQuantityClickListener

class CartAdapter(private val activity: Activity, private val listener: CartListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list, replaced only as a whole through setCartItems; an empty list still yields one
     * placeholder row.
     */
    private val cartItems = arrayListOf<Cart>()

    companion object {
        // Treats two carts as the same row when their productId matches, and as unchanged only
        // when the whole Cart objects are equal.
        val DIFF_CALLBACK: DiffUtil.ItemCallback<Cart> = object : DiffUtil.ItemCallback<Cart>() {
            override fun areItemsTheSame(oldItem: Cart, newItem: Cart): Boolean {
                return oldItem.productId == newItem.productId
            }

            override fun areContentsTheSame(oldItem: Cart, newItem: Cart): Boolean {
                return oldItem == newItem
            }
        }
    }

    class CartItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.txtItemName)
        val amountView: TextView = itemView.findViewById(R.id.txtItemAmount)
        val quantityView: TextView = itemView.findViewById(R.id.txtQuantity)
        @JvmField val addToCartButton: MaterialButton = itemView.findViewById(R.id.btnAddtoCart)
        @JvmField val quantityGroup: Group = itemView.findViewById(R.id.qtyGroup)
        val minusButton: MaterialButton = itemView.findViewById(R.id.btnPMin)
        val plusButton: MaterialButton = itemView.findViewById(R.id.btnPAdd)
        @JvmField val quantityInput: EditText = itemView.findViewById(R.id.edtQty)
        val itemImageView: ImageView = itemView.findViewById(R.id.itemImage)
        val exAmountView = itemView.findViewById<TextView>(R.id.txtItemExAmount)
        val stockView: TextView = itemView.findViewById(R.id.txtAvailableStock)
    }

    class EmptyCartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not shown until this is called again; notifyDataSetChanged redraws every row, including
     * the switch to or from the placeholder.
     */
    fun setCartItems(items: List<Cart>) {
        cartItems.clear()
        cartItems.addAll(items)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                val viewHolder = holder as CartItemViewHolder
                val item: Cart = cartItems[position]
                viewHolder.nameView.text = item.productName
                viewHolder.amountView.text = "₹ ${item.actual_price}"
                viewHolder.quantityView.text = "${item.measurement}${item.unit}"
                // The quantity is text, so it goes into the input unchanged.
                viewHolder.quantityInput.setText(item.quantity)
                viewHolder.quantityGroup.visibility = View.VISIBLE
                viewHolder.addToCartButton.visibility = View.GONE
                // When priceUnit differs from actual_price, actual_price is shown struck through
                // at 13sp with priceUnit beside it.
                if (item.priceUnit != item.actual_price) {

                    viewHolder.amountView.textSize = 13f
                        viewHolder.amountView.paintFlags =
                        viewHolder.amountView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                    viewHolder.exAmountView.text = "₹ ${item.priceUnit}"
                    viewHolder.exAmountView.visibility = View.VISIBLE
                    Timber.d("onStoreAdapterExclusive")
                } else {
                    // Rows are recycled, so the larger text size is restored and any strikethrough
                    // left by an earlier binding is cleared.
                    viewHolder.amountView.textSize = 26f
                    if (viewHolder.amountView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG > 0) {
                        viewHolder.amountView.paintFlags =
                        viewHolder.amountView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                    }
                    viewHolder.exAmountView.visibility = View.GONE
                }

                // With no availableStock, no stock limit or warning applies and the plus button
                // is enabled.
                item.availableStock?.let {
                    // A quantity that does not parse counts as 0. For example, with a stock of 3,
                    // quantity "2" enables plus because 3 <= 3, "3" disables it, and "4" is only
                    // reported to the listener.
                    val quantity = item.quantity.toIntOrNull() ?: 0
                    if (quantity > it)
                        listener.onQuantityExceedsStock(item)
                    else
                        viewHolder.plusButton.isEnabled = (quantity + 1) <= it
                    // A stock below 5, such as 4, shows "Only 4 left in stock".
                    if (it < 5) {
                        viewHolder.stockView.visibility = View.VISIBLE
                        viewHolder.stockView.text = "Only ${it} left in stock"
                    } else {
                        viewHolder.stockView.visibility = View.GONE
                    }
                } ?: run {
                    viewHolder.stockView.visibility = View.GONE
                    viewHolder.plusButton.isEnabled = true
                }
                // New listeners are attached on every bind so that each one holds the item for
                // this position; the plus button gets 0 and the minus button gets 1.
                viewHolder.plusButton.setOnClickListener(
                    CartQuantityClickListener(
                        0,
                        viewHolder,
                        listener,
                        item
                    )
                )
                viewHolder.minusButton.setOnClickListener(
                    CartQuantityClickListener(
                        1,
                        viewHolder,
                        listener,
                        item
                    )
                )
                viewHolder.apply {
                    // Each image path is appended to a fixed base URL, and the slider indicator is
                    // hidden when there is exactly one image.
                    val urls =
                        item.images.map { "https://s3.amazonaws.com/media.example/files$it" }
                            .toTypedArray()
                    itemView.findViewById<CardSliderViewPager>(R.id.viewPager).adapter = ImagePagerAdapter(
                        activity,
                        urls,
                        null,
                        isShowImageDescription = true
                    )
                    itemView.findViewById<CardSliderIndicator>(R.id.indicator).visibility =
                        if (urls.size == 1) View.GONE else View.VISIBLE
                }
            }
            // Placeholder row; clicks on the add-products button go to a listener built from the
            // CartListener.
            1 -> {
                val viewHolder = holder as EmptyCartViewHolder
                (viewHolder.itemView.findViewById(R.id.emptyCart) as TextView).visibility =
                    View.VISIBLE
                (viewHolder.itemView.findViewById(R.id.btnAddProducts) as MaterialButton).setOnClickListener(
                    AddProductsClickListener(listener)
                )
            }
        }


    }

    // An empty cart is shown as a single row of view type 1
    override fun getItemViewType(position: Int): Int {
        // The type depends only on whether the list is empty, so every position has the same type,
        // and all positions are 0 when there are items.
        return if (cartItems.size == 0) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than 0 inflates the empty layout.
        when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_item_gallery_recyclerview, parent, false)
                return CartItemViewHolder(
                    view
                )
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_item_empty_recyclerview, parent, false)
                return EmptyCartViewHolder(
                    view
                )
            }
        }


    }

    override fun getItemCount(): Int {
        // Returns 1 for an empty list so that the placeholder row exists.
        return if (cartItems.size == 0) 1 else cartItems.size
    }

}
