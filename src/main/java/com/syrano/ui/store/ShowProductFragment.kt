/*
 * Fills the product screen from the Store stored as a Serializable under the "store" argument, the
 * way StoreFragmentDirections puts it. Each image path is appended to a fixed media prefix, so
 * every path needs its leading slash. The price is shown with a rupee sign.
 */
package com.syrano.ui.store

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.feed.images.ImagePagerAdapter
import com.github.islamkhsh.CardSliderViewPager
import com.syrano.data.model.Store
import com.syrano.kkemjobs.R

/** A product of the store: its images, name, price and description. */
class ShowProductFragment : Fragment(R.layout.fragment_show_product) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val store = requireArguments().getSerializable("store") as Store
        val urls = store.images.map { "https://s3.amazonaws.com/media.example/files$it" }.toTypedArray()
        view.findViewById<CardSliderViewPager>(R.id.viewPager).adapter = ImagePagerAdapter(requireActivity(), urls, null, isProductImage = true)
        view.findViewById<TextView>(R.id.txtItemName).text = store.name
        view.findViewById<TextView>(R.id.txtItemAmount).text = "₹ ${store.price}"
        view.findViewById<TextView>(R.id.txtItemDescription).text = store.description
    }
}
