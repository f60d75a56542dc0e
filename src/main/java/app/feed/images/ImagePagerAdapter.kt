/*
 * Feeds a card slider one full-size ImageView per image url, each loaded through ImageLoader.
 * There is one page per array entry, and a tap on any page sends the whole array.
 */
package app.feed.images

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.core.common.listeners.OnQueueClickListener
import app.core.util.image.ImageLoader
import com.github.islamkhsh.CardSliderAdapter

/** The pages of an image slider: one image each; a tap hands all the images to the listener. */
class ImagePagerAdapter(
    val activity: Activity,
    private val images: Array<String>,
    private val listener: OnQueueClickListener?,
    private val isProductImage: Boolean = false,
    private val isShowImageDescription: Boolean = false
) : CardSliderAdapter<ImagePagerAdapter.ImageViewHolder>() {

    class ImageViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        /**
         * The views are built in code, not inflated, and sized to fill the page.
         */
        val imageView = ImageView(activity)
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        /**
         * Product images are shown whole (FIT_CENTER); other images fill the page and are cropped
         * (CENTER_CROP).
         */
        imageView.scaleType = if (isProductImage) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
        return ImageViewHolder(imageView)
    }

    override fun bindVH(holder: ImageViewHolder, position: Int) {
        // position indexes images directly, which is why the item count is images.size.
        ImageLoader.load(holder.imageView, images[position])
        // without a listener the page takes no tap, so it reaches the slider's own click listener (the store's)
        if (listener != null) holder.imageView.setOnClickListener { listener.onImagesClick(images) }
    }

    override fun getItemCount() = images.size
}
