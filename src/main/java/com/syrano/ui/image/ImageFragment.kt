package com.syrano.ui.image

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.feed.images.ImagePagerAdapter
import com.github.islamkhsh.CardSliderViewPager

/** The images of a post (arguments `title`, `images`), one a page. */
class ImageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        (activity as AppCompatActivity).supportActionBar?.title = args.getString("title")
        return CardSliderViewPager(requireContext()).apply {
            adapter = ImagePagerAdapter(requireActivity(), args.getStringArray("images") ?: arrayOf(), null, isProductImage = true)
        }
    }
}
