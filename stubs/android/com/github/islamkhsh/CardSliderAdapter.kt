// Stand-in for the CardSlider library's CardSliderAdapter (com.github.islamkhsh), not the real library.
package com.github.islamkhsh

import androidx.recyclerview.widget.RecyclerView

/** The pages of a CardSliderViewPager: a RecyclerView adapter whose pages are bound in [bindVH]. */
abstract class CardSliderAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    abstract fun bindVH(holder: VH, position: Int)

    final override fun onBindViewHolder(holder: VH, position: Int) = bindVH(holder, position)
}
