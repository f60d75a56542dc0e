/*
 * Binds products into gallery-style rows, each showing a name, a chosen price, a quantity label
 * and a swipeable image pager. One layout serves every row, and each bind looks its views up by id
 * and rewrites every field and visibility, so a recycled row keeps nothing from its last product.
 */
package app.orders.list

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feed.images.ImagePagerAdapter
import com.github.islamkhsh.CardSliderIndicator
import com.github.islamkhsh.CardSliderViewPager
import com.google.android.material.button.MaterialButton
import com.syrano.data.model.order.Product
import com.syrano.kkemjobs.R

internal class ProductAdapter(
    private val activity: Activity,
    var items: List<Product>,
    private val useExclusivePrice: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ProductViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_item_gallery_recyclerview,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as ProductViewHolder
        val item = items[position]
        // The shared layout has an add-to-cart button, and this list always hides it.
        vh.itemView.findViewById<MaterialButton>(R.id.btnAddtoCart).visibility = View.GONE
        vh.itemView.findViewById<TextView>(R.id.txtItemName).text = item.name
        // For example, with useExclusivePrice true and exclusivePrice null or "", the row falls
        // back to price.
        vh.itemView.findViewById<TextView>(R.id.txtItemAmount).text = "${
            if (useExclusivePrice) {
                if (item.exclusivePrice.isNullOrEmpty()) item.price else item.exclusivePrice
            } else {
                item.price
            }
        }"
        // Measurement and unit are joined with no space, so "500" and "g" give "500g".
        vh.itemView.findViewById<TextView>(R.id.txtQuantity).text = "${item.measurement}${item.unit}"
        val imgsList = arrayListOf<String>()
        // Each stored image path is appended to a fixed media base address to form the full image
        // location.
        item.images.forEach {
            imgsList.add("https://s3.amazonaws.com/media.example/files${it}")
        }
        val imgs = imgsList.toTypedArray()
        vh.itemView.findViewById<CardSliderViewPager>(R.id.viewPager).adapter =
            ImagePagerAdapter(
                activity, imgs, null, isProductImage = true
            )
        // The dots are hidden for exactly one image; zero or several images leave them visible.
        vh.itemView.findViewById<CardSliderIndicator>(R.id.indicator).visibility =
            if (imgs.size == 1) View.GONE else View.VISIBLE

        // An empty measurement hides the quantity label even if a unit is set.
        if (item.measurement.isEmpty()) {
            vh.itemView.findViewById<TextView>(R.id.txtQuantity).visibility = View.GONE
        } else {
            vh.itemView.findViewById<TextView>(R.id.txtQuantity).visibility = View.VISIBLE
        }
    }

    internal class ProductViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)
}
