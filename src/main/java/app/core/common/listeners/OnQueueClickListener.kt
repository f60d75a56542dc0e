/*
 * Callbacks a feed row raises, each carrying the post or its id so the receiver needs no row
 * state.
 */
package app.core.common.listeners

import android.view.View
import app.core.common.PostType
import com.syrano.data.model.Queue

/** What a feed row reports: HomeFragment implements it. */
interface OnQueueClickListener {
    fun onQueueClick(queueId: String)
    fun onMoreClick(queue: Queue, postType: PostType)
    fun onShareClick(queue: Queue, postType: PostType)
    fun onOrderClick(view: View, queue: Queue)
    fun onQueueVisibilityChanged(queueId: String, show: Boolean)
    /**
     * ImagePagerAdapter passes its whole image array here, whichever page was tapped.
     */
    fun onImagesClick(images: Array<String>)
    fun onYoutubeClick(videoId: String)
}
