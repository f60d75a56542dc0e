/*
 * Checks the view type QueueAdapter gives each feed post, and the id CollectionUtils.sanitize
 * takes from a video link. post builds a Queue from a description, a background colour, a location
 * and attachment types. types feeds the posts through a one-page PagedList into a new adapter and
 * reads getItemViewType at every position, so one call returns the types in post order.
 */
package app.feed.queue

import android.app.Activity
import androidx.paging.PagedList
import androidx.paging.PositionalDataSource
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.core.ui.utils.CollectionUtils
import com.syrano.data.model.Attachments
import com.syrano.data.model.Queue
import com.syrano.ui.home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AndroidJUnit4::class)
class QueueAdapterTypeTest {
    private fun post(desc: String = "Plain", bg: String = "", loc: String = "", vararg types: String?) = Queue().apply {
        post_desc = desc
        bg_colour = bg
        post_loc = loc
        // A null among the types makes the whole list null, which is how a post gets no attachment
        // list; passing no types gives an empty list instead.
        attachments = if (null in types) null else types.map { Attachments(it!!, "/f", null, null) }
    }

    private fun types(vararg posts: Queue): List<Int> {
        val source = object : PositionalDataSource<Queue>() {
            // The initial load gives every post at position 0, with the total set to posts.size,
            // and later ranges are empty, so the list holds exactly the given posts.
            override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<Queue>) = callback.onResult(posts.toList(), 0, posts.size)
            override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<Queue>) = callback.onResult(emptyList())
        }
        val adapter = QueueAdapter(Robolectric.buildActivity(Activity::class.java).get(), HomeFragment())
        // Both executors run tasks on the calling thread, so the page is loaded and delivered
        // before the view types are read.
        adapter.submitList(PagedList.Builder(source, 10).setFetchExecutor { it.run() }.setNotifyExecutor { it.run() }.build())
        return posts.indices.map { adapter.getItemViewType(it) }
    }

    @Test
    fun eachPostGetsTheRowOfTheFirstRuleItMeets() {
        val video = "Tips https://youtu.be/M7lc1UVf-VE"
        // Each type lines up with the post in the same place. The first post has a video link and
        // an image, yet it gets 1 because its colour is checked first. A video link alone gives 6,
        // but the video host with no id after it gives 100, as do a location and a null attachment
        // list.
        assertEquals(listOf(1, 2, 3, 5, 5, 0, 6, 100, 100, 100, 0), types(
            post(video, "#FF5722", "", "image"), // a colour wins over links and attachments
            post("See https://example.org/a"),
            post("Photos", "", "", "image", "image"),
            post("Photos and a form", "", "", "image", "pdf"), // images with a pdf make a document
            post("Notice", "", "", "doc"),
            post(),
            post(video),
            post("https://youtu.be/ names no video"),
            post("Camp", "", "Kochi"),
            post("No attachment list", "", "", null),
            post("Audio", "", "", "audio") // attachments of no known type leave plain text
        ))
    }

    @Test
    fun sanitizeKeepsTheVideoIdOfAYoutubeLink() {
        // The long and short link forms give the same id, and the parameters after it are dropped;
        // a link to another site and null give an empty result without throwing.
        assertEquals("M7lc1UVf-VE", CollectionUtils.sanitize("https://www.youtube.com/watch?v=M7lc1UVf-VE&t=4"))
        assertEquals("M7lc1UVf-VE", CollectionUtils.sanitize("https://youtu.be/M7lc1UVf-VE"))
        assertEquals("", CollectionUtils.sanitize("https://example.org/watch"))
        assertEquals("", CollectionUtils.sanitize(null))
    }
}
