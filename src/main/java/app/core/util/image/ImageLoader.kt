/*
 * Loads an image into an ImageView through Glide, after resolving the url with ApiClient.
 */
package app.core.util.image

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.syrano.data.remote.ApiClient

object ImageLoader {
    @JvmStatic
    fun load(imageView: ImageView, url: String) {
        Glide.with(imageView).load(ApiClient.resolve(url)).into(imageView)
    }
}
