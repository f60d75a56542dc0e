/*
 * Finds a store row's views once, when the holder is built, so binding code reads these fields
 * instead of searching the row for each bind. The declared types must match the layout's views, or
 * the assignment fails as the holder is created.
 */
package app.client.ui.store.adapter

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.github.islamkhsh.CardSliderViewPager
import com.google.android.material.button.MaterialButton
import com.syrano.kkemjobs.R

/** A product row of the store (layout_item_gallery_recyclerview). */
class StoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val nameView: TextView = itemView.findViewById(R.id.txtItemName)
    val amountView: TextView = itemView.findViewById(R.id.txtItemAmount)
    val quantityView: TextView = itemView.findViewById(R.id.txtQuantity)
    @JvmField val addToCartButton: MaterialButton = itemView.findViewById(R.id.btnAddtoCart)
    @JvmField val quantityGroup: Group = itemView.findViewById(R.id.qtyGroup)
    val minusButton: MaterialButton = itemView.findViewById(R.id.btnPMin)
    val plusButton: MaterialButton = itemView.findViewById(R.id.btnPAdd)
    @JvmField val quantityInput: EditText = itemView.findViewById(R.id.edtQty)
    val viewPager: CardSliderViewPager = itemView.findViewById(R.id.viewPager)
}
