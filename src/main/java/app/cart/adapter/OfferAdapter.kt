/*
 * Lists Store offers as cards, each with a name, a description, an image slider and a quantity
 * label, using view binding on each inflated row. Callers fill the public stores list directly.
 * The adapter sends no change notifications of its own, so whoever edits stores must notify it.
 */
package app.cart.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.syrano.data.model.Store
import com.syrano.kkemjobs.R

import app.feed.images.ImagePagerAdapter
import app.main.databinding.OfferItemBinding

class OfferAdapter(private val activity: Activity)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val stores = arrayListOf<Store>()

    class OfferViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = OfferItemBinding.bind(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as OfferViewHolder
        val item = stores[position]
        viewHolder.binding.apply {
            txtItemName.text = item.name
            txtItemDescription.text = item.description

            val urls =
                item.images.map { "https://s3.amazonaws.com/media.example/files$it" }
                    .toTypedArray()
            // Image paths get the same fixed base URL prefix, and the indicator is hidden only
            // when there is exactly one image.
            viewPager.adapter = ImagePagerAdapter(
                activity,
                urls,
                null,
                isShowImageDescription = true
            )
            indicator.visibility = if (urls.size == 1) View.GONE else View.VISIBLE
            // A null quantity shows as "x1", and a quantity of 3 shows as "x3".
            txtQty.text = "x${item.quantity ?: "1"}"
        }

    }

    override fun getItemCount() = stores.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The inflated view is bound once here, and OfferViewHolder binds it again from its root.
        val binding = OfferItemBinding.bind(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_recyclerview_cart_offer, parent, false)
        )
        return OfferViewHolder(binding.root)
    }
}
