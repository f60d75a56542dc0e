/*
 * Shows a paged feed of Queue posts in a RecyclerView, giving each post one of seven row layouts
 * chosen from its background colour, attachments, location and the links in its description.
 * RecyclerView calls getItemViewType, then onCreateViewHolder with that number, then
 * onBindViewHolder, which switches on holder.itemViewType, so all three must agree on the numbers
 * 0, 1, 2, 3, 5, 6 and the catch-all. Binding fills the description, timestamp, bookmark state and
 * a horizontal tag list, and gives each control a listener built from the holder, the post and a
 * numeric action code. findLinks feeds both the type choice and the rich-link and YouTube rows.
 * The YouTube holder keeps the player listeners from its last bind so that the next bind can
 * remove them.
 */
package app.feed.queue

import unnamed.DocumentAttachmentClickListener
import unnamed.ColorTextQueueClickListener
import unnamed.GenericPostClickListener
import unnamed.ImagesClickListener
import unnamed.RichLinkQueueClickListener
import unnamed.TextOnlyQueueClickListener
import unnamed.YoutubeClickListener
import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AppIds
import app.core.ui.utils.CollectionUtils
import app.feed.images.ImagePagerAdapter
import app.ui.media.items.DocumentLinkClickListener
import app.ui.media.items.DocumentViewHolder
import app.ui.media.items.GenericPostLinkClickListener
import app.ui.media.items.GenericPostViewHolder
import app.ui.media.items.ImagesLinkClickListener
import app.ui.media.items.ImagesViewHolder
import app.ui.media.items.RichLinkBinder
import app.ui.media.items.RichLinkPostLinkClickListener
import app.ui.media.items.RichLinkViewHolder
import app.ui.media.items.TextBackgroundLinkClickListener
import app.ui.media.items.TextBackgroundViewHolder
import app.ui.media.items.TextOnlyLinkClickListener
import app.ui.media.items.TextOnlyViewHolder
import app.ui.media.items.VideoCuePlayerListener
import app.ui.media.items.YouTubePlayerBinder
import app.ui.media.items.YoutubeLinkClickListener
import app.ui.media.items.YoutubeViewHolder
import channel.paging.TagListAdapter
import app.core.util.DateFormatter
import app.core.util.image.ImageLoader
import app.core.common.listeners.OnQueueClickListener
import com.github.islamkhsh.CardSliderIndicator
import com.github.islamkhsh.CardSliderViewPager
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.syrano.data.model.Attachments
import com.syrano.data.model.Queue
import com.syrano.kkemjobs.R
import com.syrano.richlink.RichLinkViewSyrano
import com.syrano.ui.MainActivity
import com.syrano.utils.ExpandableTextView
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import java.util.regex.Pattern

/**
 * Keeps the activity and the click listener only to pass them to each view holder it creates.
 * Paging, item lookup and diffing come from PagedListAdapter, which is fed by diffCallback.
 */
class QueueAdapter(
    val activity: Activity,
    val queueClickListener: OnQueueClickListener
) :
    PagedListAdapter<Queue, RecyclerView.ViewHolder>(QueueAdapter.diffCallback) {

    companion object {
        /**
         * Lets the paging differ tell a moved or kept post from an edited one. Two items count as
         * the same post when their _id values match, and such a pair is rebound only when the
         * contents check below reports a change.
         */
        val diffCallback = object : DiffUtil.ItemCallback<Queue>() {
            override fun areItemsTheSame(oldItem: Queue, newItem: Queue): Boolean {
                return oldItem._id == newItem._id
            }

            override fun areContentsTheSame(oldItem: Queue, newItem: Queue): Boolean {
                // Relies on Queue.equals, so a row is rebound only when that equality says the old
                // and new item differ.
                return oldItem == newItem
            }
        }
    }

    // Collects every URL found in the text; null text yields no links.
    private fun findLinks(text: String?): ArrayList<String> {
        // Matches go in the order they appear in the text, and repeats are kept, so a URL written
        // twice shows up twice.
        val links = ArrayList<String>()

        val pattern = Pattern.compile(
            "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;\$()~_?\\+\\-=\\\\\\.&]*)",
            Pattern.CASE_INSENSITIVE
        )
        // Null text skips the matcher and returns the empty list, which getItemViewType reads as a
        // description with no links.
        if (text != null) {
            val matcher = pattern.matcher(text)
            // Each find() resumes after the end of the previous match, so matches never overlap.
            // The loop stops at the first failed search.
            while (matcher.find()) {
                links.add(text.substring(matcher.start(0), matcher.end(0)))
            }
        }
        return links
    }

    var isLoading: Boolean = false
    var shopClosed: Boolean = false


    // 1 coloured text, 2 rich link, 3 images, 5 documents, 0 plain text, 6 YouTube, 100 anything else
    override fun getItemViewType(position: Int): Int {
        // Null when the paged list holds a placeholder for a position that has not loaded yet.
        // getItem also asks the paged list to load around this position, so both this method and
        // onBindViewHolder can trigger loading.
        val queue = getItem(position)

        // Colour comes first: a non-empty bg_colour gives type 1 whatever the attachments or
        // links. The later branches compare bg_colour?.length to 0, which is false for a null
        // colour, so they match only posts whose colour is the empty string.
        if ((queue?.bg_colour?.length ?: 0) > 0) {
            return 1
        } else if (findLinks(queue?.post_desc).isNotEmpty() && queue?.post_desc?.contains("youtu") != true && queue?.attachments?.isEmpty() == true && queue.bg_colour?.length == 0) {
            return 2
        } else if (queue?.attachments?.isNotEmpty() == true && queue.bg_colour?.length == 0 && queue.attachments.stream()
                .noneMatch { a ->
                    a.type.equals(
                        "pdf"
                    ) || a.type.equals("doc")
                } && queue.attachments!!.stream().anyMatch { att ->
                att.type.equals("image")
            }) {
            // Images with no documents. Attachments [image, video] give 3, but [image, pdf] fail
            // noneMatch and fall through to type 5, so a document anywhere in the list wins over
            // images. A list with no image at all, such as [video], also misses this branch.
            return 3
        } else if (queue?.attachments?.isNotEmpty() == true && queue.bg_colour?.length == 0 && queue.attachments!!.stream()
                .anyMatch { a -> a.type.equals("pdf") || a.type.equals("doc") }) {
            // Any pdf or doc attachment picks the document row, even when images come before it in
            // the list.
            return 5
        } else if (queue?.attachments?.isEmpty() == true && queue.bg_colour?.length == 0 && queue.post_loc?.length == 0 && findLinks(
                queue?.post_desc
            ).isEmpty()
        ) {
            // Plain text only when attachments and post_loc are empty, the colour is the empty
            // string and the description has no link. A post with a non-empty post_loc misses this
            // branch even when everything else is empty, and a null post_loc fails the length
            // comparison the same way.
            return 0
        } else if (findLinks(queue?.post_desc).isNotEmpty() && queue?.post_desc?.contains("youtu") == true && CollectionUtils.sanitize(
                findLinks(queue?.post_desc)[0]
            ).length > 0
        ) {
            return 6
        } else {
            // Catch-all test. A null attachment list, which includes a null placeholder item, maps
            // to 100. So do any image, pdf or doc attachment, a non-empty location or a link that
            // reached this point. For example, attachments [video] with an empty colour, an empty
            // post_loc and no link match none of these, so the post falls back to plain text, type
            // 0.
            if (queue?.attachments == null || queue.attachments!!.stream()
                    .anyMatch { a -> a.type.equals("pdf") || a.type.equals("doc") || a.type.equals("image") } || queue.bg_colour?.length!! != 0 || queue.post_loc?.length!! != 0 || findLinks(
                    queue.post_desc
                ).isNotEmpty()
            ) {
                // 100 has no branch of its own in onCreateViewHolder or onBindViewHolder; both
                // reach it through their else branch.
                return 100
            } else
                return 0
        }
    }


    /**
     * Each type number inflates its own layout and wraps it in the matching holder, passing the
     * activity and the shared click listener. Layouts are inflated against parent with
     * attachToRoot false, because RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The numbers are the ones getItemViewType returns. No type 4 exists, so any number
        // without a branch here gets the generic row.
        when (viewType) {
            1 -> {
                val itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_recyclerview_text_background, parent, false)
                return TextBackgroundViewHolder(activity, queueClickListener, itemView)
            }

            2 -> {
                val itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_recyclerview_rich_link, parent, false)
                return RichLinkViewHolder(activity, queueClickListener, itemView)
            }

            5 -> {
                val itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_recyclerview_document, parent, false)
                return DocumentViewHolder(activity, queueClickListener, itemView)
            }

            3 -> {
                val itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_recyclerview_images, parent, false)
                return ImagesViewHolder(activity, queueClickListener, itemView)
            }

            0 -> {
                val itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_recyclerview_text_only, parent, false)
                return TextOnlyViewHolder(activity, queueClickListener, itemView)
            }

            6 -> {
                val itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_recyclerview_youtube, parent, false)
                return YoutubeViewHolder(activity, queueClickListener, itemView)
            }

            else -> {
                // Type 100 and any other number get the generic layout. A new type added to
                // getItemViewType without a branch here still shows, just in generic form.
                val itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_recyclerview_unknown, parent, false)
                return GenericPostViewHolder(activity, queueClickListener, itemView)
            }
        }
    }

    /**
     * Each bind sets again every text, icon, visibility and listener, because a recycled holder
     * still shows whatever the last post bound to it set.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val queue = getItem(position)
        // A null placeholder item binds nothing, so the row's views stay as they were.
        queue?.let {
            // holder.itemViewType is the number this holder was created with. Each cast below
            // holds only while its branch and onCreateViewHolder pair the same number with the
            // same holder class.
            when (holder.itemViewType) {
                0 -> {
                    val textOnlyViewHolder = holder as TextOnlyViewHolder
                    val view: View = textOnlyViewHolder.itemView
                    // Link taps in the description are reported to a TextOnlyLinkClickListener for
                    // this holder; each branch does the same with its own listener class. Next the
                    // description is set, then the timestamp, which is post_time parsed and
                    // formatted again by DateFormatter.
                    BetterLinkMovementMethod.linkify(
                        15,
                        *arrayOf<TextView>(view.findViewById(AppIds.textViewPostDescription))
                    )
                        .setOnLinkClickListener(TextOnlyLinkClickListener(textOnlyViewHolder))
                    (view.findViewById<View>(AppIds.textViewPostDescription) as ExpandableTextView).text =
                        queue.post_desc
                    (view.findViewById<View>(AppIds.textViewTimeStamp) as TextView).text =
                        DateFormatter!!.format(DateFormatter!!.parse(queue.post_time))
                    if (queue.actionButton != null) {
                        queue.actionButton
                    }
                    // The order group is hidden in every row type, but btnOrder still gets its
                    // listener further down.
                    view.findViewById<Group>(AppIds.groupOrder).visibility = View.GONE
                    // Action codes belong to each listener class. Here the save label is 5 and the
                    // bookmark icon 4. The rich-link and image rows use 0 and 6, the document row
                    // 1 and 7, the YouTube row 1 and 0, and the coloured and generic rows 6 and 5.
                    // Changing a number means checking how that listener class reads it.
                    view.findViewById<View>(AppIds.imageViewShare)
                        .setOnClickListener(
                            TextOnlyQueueClickListener(
                                0,
                                textOnlyViewHolder,
                                queue
                            )
                        )
                    view.findViewById<View>(AppIds.textViewShare)
                        .setOnClickListener(
                            TextOnlyQueueClickListener(
                                1,
                                textOnlyViewHolder,
                                queue
                            )
                        )
                    view.findViewById<View>(AppIds.imageViewMore)
                        .setOnClickListener(
                            TextOnlyQueueClickListener(
                                2,
                                textOnlyViewHolder,
                                queue
                            )
                        )
                    // A tap anywhere on the card reports code 3 for this row type.
                    view.findViewById<View>(AppIds.cardView)
                        .setOnClickListener(
                            TextOnlyQueueClickListener(
                                3,
                                textOnlyViewHolder,
                                queue
                            )
                        )
                    // Both cases set the save label and the icon.
                    if (queue.bookmarked) {
                        (view.findViewById<View>(AppIds.textViewSave) as TextView).text =
                            "Saved"
                        (view.findViewById<View>(AppIds.imageViewBookmark) as ImageView).setImageResource(
                            R.drawable.ic_bookmark_black_24dp
                        )
                    } else {
                        (view.findViewById<View>(AppIds.imageViewBookmark) as ImageView).setImageResource(
                            R.drawable.ic_bookmark_border_black_24dp
                        )
                        (view.findViewById<View>(AppIds.textViewSave) as TextView).text =
                            "Save"
                    }
                    // The icon and the label beside it report separate codes, 4 and 5, so a
                    // listener can handle them differently.
                    view.findViewById<View>(AppIds.imageViewBookmark)
                        .setOnClickListener(
                            TextOnlyQueueClickListener(
                                4,
                                textOnlyViewHolder,
                                queue
                            )
                        )
                    view.findViewById<View>(AppIds.textViewSave)
                        .setOnClickListener(
                            TextOnlyQueueClickListener(
                                5,
                                textOnlyViewHolder,
                                queue
                            )
                        )
                    view.findViewById<View>(AppIds.btnOrder)
                        .setOnClickListener(
                            TextOnlyQueueClickListener(
                                6,
                                textOnlyViewHolder,
                                queue
                            )
                        )
                    // A new horizontal layout manager and TagListAdapter are made on every bind,
                    // so the tag row always shows this post's tags and never those of the post
                    // bound before. queue.tags must be non-null, since the !! throws
                    // NullPointerException otherwise. Every branch below follows the same rule.
                    val layoutManager = LinearLayoutManager(view.context)
                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    val adapter = TagListAdapter(queue.tags!!)
                    val recyclerViewChannels: RecyclerView =
                        view.findViewById(AppIds.recyclerViewChannels)
                    recyclerViewChannels.layoutManager = layoutManager
                    recyclerViewChannels.adapter = adapter
                }

                // Coloured-text row: the same steps as the plain-text row, plus the background
                // colour, with the action codes in a different order.
                1 -> {
                    val textBackgroundViewHolder = holder as TextBackgroundViewHolder
                    val view: View = textBackgroundViewHolder.itemView
                    BetterLinkMovementMethod.linkify(
                        15,
                        *arrayOf<TextView>(view.findViewById(AppIds.textViewPostDescription))
                    )
                        .setOnLinkClickListener(TextBackgroundLinkClickListener(textBackgroundViewHolder))
                    (view.findViewById<View>(AppIds.textViewPostDescription) as TextView).text =
                        queue.post_desc
                    (view.findViewById<View>(AppIds.textViewTimeStamp) as TextView).text =
                        DateFormatter!!.format(DateFormatter!!.parse(queue.post_time))
                    if (queue.actionButton != null) {
                        queue.actionButton
                    }
                    view.findViewById<Group>(AppIds.groupOrder).visibility = View.GONE
                    // Only type 1 rows reach this branch, and getItemViewType returns 1 only for a
                    // non-empty bg_colour, so the check passes for the item as typed.
                    // Color.parseColor throws IllegalArgumentException for text it cannot parse,
                    // such as an unknown colour name or a hex string of the wrong length.
                    if (queue.bg_colour?.length!! > 0) {
                        (view.findViewById<View>(AppIds.relativeLayoutBackground) as RelativeLayout).setBackgroundColor(
                            Color.parseColor(queue.bg_colour)
                        )
                    }
                    // Codes here: share icon 0, share label 1, more 2, card 3, order 4, bookmark
                    // icon 5, save label 6.
                    view.findViewById<View>(AppIds.imageViewShare)
                        .setOnClickListener(
                            ColorTextQueueClickListener(
                                0,
                                textBackgroundViewHolder,
                                queue
                            )
                        )
                    view.findViewById<View>(AppIds.textViewShare)
                        .setOnClickListener(
                            ColorTextQueueClickListener(
                                1,
                                textBackgroundViewHolder,
                                queue
                            )
                        )
                    view.findViewById<View>(AppIds.imageViewMore)
                        .setOnClickListener(
                            ColorTextQueueClickListener(
                                2,
                                textBackgroundViewHolder,
                                queue
                            )
                        )
                    view.findViewById<View>(AppIds.cardView)
                        .setOnClickListener(
                            ColorTextQueueClickListener(
                                3,
                                textBackgroundViewHolder,
                                queue
                            )
                        )
                    view.findViewById<View>(AppIds.btnOrder)
                        .setOnClickListener(
                            ColorTextQueueClickListener(
                                4,
                                textBackgroundViewHolder,
                                queue
                            )
                        )
                    // Both branches set the label and the icon, since a recycled row may still
                    // show the other state.
                    if (queue.bookmarked) {
                        (view.findViewById<View>(AppIds.textViewSave) as TextView).text =
                            "Saved"
                        (view.findViewById<View>(AppIds.imageViewBookmark) as ImageView).setImageResource(
                            R.drawable.ic_bookmark_black_24dp
                        )
                    } else {
                        (view.findViewById<View>(AppIds.imageViewBookmark) as ImageView).setImageResource(
                            R.drawable.ic_bookmark_border_black_24dp
                        )
                        (view.findViewById<View>(AppIds.textViewSave) as TextView).text =
                            "Save"
                    }
                    view.findViewById<View>(AppIds.imageViewBookmark)
                        .setOnClickListener(
                            ColorTextQueueClickListener(
                                5,
                                textBackgroundViewHolder,
                                queue
                            )
                        )
                    view.findViewById<View>(AppIds.textViewSave)
                        .setOnClickListener(
                            ColorTextQueueClickListener(
                                6,
                                textBackgroundViewHolder,
                                queue
                            )
                        )
                    // Same tag-row setup as the plain-text row, with the same rule that tags must
                    // be non-null.
                    val layoutManager = LinearLayoutManager(view.context)
                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    val adapter = TagListAdapter(queue.tags!!)
                    val recyclerViewChannels: RecyclerView =
                        view.findViewById(AppIds.recyclerViewChannels)
                    recyclerViewChannels.layoutManager = layoutManager
                    recyclerViewChannels.adapter = adapter
                }

                // Rich-link row: the description text plus a preview of the first URL found in it.
                2 -> {
                    val richLinkViewHolder = holder as RichLinkViewHolder
                    val view: View = richLinkViewHolder.itemView
                    // The description view is hidden only for an empty string; a null description
                    // leaves it visible, with the null set as its text.
                    BetterLinkMovementMethod.linkify(
                        15,
                        *arrayOf<TextView>(view.findViewById(AppIds.textViewPostDescription))
                    )
                        .setOnLinkClickListener(RichLinkPostLinkClickListener(richLinkViewHolder))
                    (view.findViewById<View>(AppIds.textViewPostDescription) as TextView).visibility =
                        if (queue.post_desc?.length == 0) View.GONE else View.VISIBLE
                    if (queue.actionButton != null) {
                        queue.actionButton
                    }
                    view.findViewById<Group>(AppIds.groupOrder).visibility = View.GONE
                    (view.findViewById<View>(AppIds.textViewPostDescription) as TextView).text = queue.post_desc
                    (view.findViewById<View>(AppIds.textViewTimeStamp) as TextView).text =
                        DateFormatter!!.format(DateFormatter!!.parse(queue.post_time))
                    // Type 2 was chosen because findLinks found at least one link in this same
                    // description, so links[0] exists for an item that has not changed since its
                    // type was computed.
                    val links = findLinks(queue.post_desc.toString())
                    // Only the first URL gets a preview. It is passed to the rich-link view after
                    // setDefaultClickListener(false), with the holder as click listener and a
                    // RichLinkBinder for the holder as the callback.
                    val firstLink = links[0]
                    (view.findViewById<View>(AppIds.richLinkView) as RichLinkViewSyrano).setDefaultClickListener(false)
                    (view.findViewById<View>(AppIds.richLinkView) as RichLinkViewSyrano).setClickListener(richLinkViewHolder)
                    (view.findViewById<View>(AppIds.richLinkView) as RichLinkViewSyrano).setLink(
                        firstLink,
                        richLinkViewHolder.context,
                        RichLinkBinder(richLinkViewHolder)
                    )
                    // Codes here: save label 0, share icon 1, share label 2, more 3, card 4, order
                    // 5, bookmark icon 6.
                    view.findViewById<View>(AppIds.imageViewShare)
                        .setOnClickListener(
                            RichLinkQueueClickListener(
                                1,
                                richLinkViewHolder,
                                queue
                            )
                        )
                    view.findViewById<View>(AppIds.textViewShare)
                        .setOnClickListener(
                            RichLinkQueueClickListener(
                                2,
                                richLinkViewHolder,
                                queue
                            )
                        )
                    view.findViewById<View>(AppIds.imageViewMore)
                        .setOnClickListener(
                            RichLinkQueueClickListener(
                                3,
                                richLinkViewHolder,
                                queue
                            )
                        )
                    view.findViewById<View>(AppIds.cardView)
                        .setOnClickListener(
                            RichLinkQueueClickListener(
                                4,
                                richLinkViewHolder,
                                queue
                            )
                        )
                    view.findViewById<View>(AppIds.btnOrder)
                        .setOnClickListener(
                            RichLinkQueueClickListener(
                                5,
                                richLinkViewHolder,
                                queue
                            )
                        )
                    // The icon drawable and the label text are both written in either state, so a
                    // recycled row drops the previous post's state.
                    if (queue.bookmarked) {
                        (view.findViewById<View>(AppIds.textViewSave) as TextView).text =
                            "Saved"
                        (view.findViewById<View>(AppIds.imageViewBookmark) as ImageView).setImageResource(
                            R.drawable.ic_bookmark_black_24dp
                        )
                    } else {
                        (view.findViewById<View>(AppIds.imageViewBookmark) as ImageView).setImageResource(
                            R.drawable.ic_bookmark_border_black_24dp
                        )
                        (view.findViewById<View>(AppIds.textViewSave) as TextView).text =
                            "Save"
                    }
                    view.findViewById<View>(AppIds.imageViewBookmark)
                        .setOnClickListener(
                            RichLinkQueueClickListener(
                                6,
                                richLinkViewHolder,
                                queue
                            )
                        )
                    view.findViewById<View>(AppIds.textViewSave)
                        .setOnClickListener(
                            RichLinkQueueClickListener(
                                0,
                                richLinkViewHolder,
                                queue
                            )
                        )
                    // Same tag-row setup, and the same rule that tags must be non-null.
                    val layoutManager = LinearLayoutManager(view.context)
                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    val adapter = TagListAdapter(queue.tags!!)
                    val recyclerViewChannels: RecyclerView =
                        view.findViewById(AppIds.recyclerViewChannels)
                    recyclerViewChannels.layoutManager = layoutManager
                    recyclerViewChannels.adapter = adapter
                }

                // Image row: the description, a swipeable pager of the post's images, an indicator
                // and the usual controls.
                3 -> {
                    val imagesViewHolder = holder as ImagesViewHolder
                    val view4: View = imagesViewHolder.itemView
                    // As in the rich-link row, the description is hidden only when it is the empty
                    // string.
                    BetterLinkMovementMethod.linkify(
                        15,
                        *arrayOf<TextView>(view4.findViewById(AppIds.textViewPostDescription))
                    )
                        .setOnLinkClickListener(ImagesLinkClickListener(imagesViewHolder))

                    (view4.findViewById<View>(AppIds.textViewPostDescription) as ExpandableTextView).visibility =
                        if (queue.post_desc?.length == 0) View.GONE else View.VISIBLE
                    if (queue.actionButton != null) {
                        queue.actionButton
                    }
                    view4.findViewById<Group>(AppIds.groupOrder).visibility = View.GONE
                    (view4.findViewById<View>(AppIds.textViewPostDescription) as TextView).text =
                        queue.post_desc
                    (view4.findViewById<View>(AppIds.textViewTimeStamp) as TextView).text =
                        DateFormatter!!.format(DateFormatter!!.parse(queue.post_time))
                    // Only attachments typed 'image' become pages. Each URL is a fixed storage
                    // base with the attachment's link appended as is. Attachments [image, image,
                    // video] give two pages and a visible indicator, while a single image hides
                    // the indicator. A new ImagePagerAdapter replaces the previous one on every
                    // bind.
                    val listData: MutableList<String> = ArrayList<String>()
                    // attachments is non-null here, because type 3 requires a non-empty list.
                    for (a: Attachments in queue.attachments!!) {
                        if (a.type.equals("image")) {
                            listData.add("https://s3.amazonaws.com/media.example/files" + a.link)
                        }
                    }


                    (view4.findViewById<View>(AppIds.viewPager) as CardSliderViewPager).setPadding(
                        0,
                        0,
                        0,
                        0
                    )
                    (view4.findViewById<View>(AppIds.viewPager) as CardSliderViewPager).adapter =
                        ImagePagerAdapter(
                            imagesViewHolder.activity,
                            listData.toTypedArray(),
                            imagesViewHolder.queueClickListener
                        )
                    (view4.findViewById<View>(AppIds.indicator) as CardSliderIndicator).visibility =
                        if (listData.size == 1) View.GONE else View.VISIBLE
                    // Codes here match the rich-link row: save label 0, share icon 1, share label
                    // 2, more 3, card 4, order 5, bookmark icon 6.
                    view4.findViewById<View>(AppIds.imageViewShare)
                        .setOnClickListener(
                            ImagesClickListener(
                                1,
                                imagesViewHolder,
                                queue
                            )
                        )
                    view4.findViewById<View>(AppIds.textViewShare)
                        .setOnClickListener(
                            ImagesClickListener(
                                2,
                                imagesViewHolder,
                                queue
                            )
                        )
                    view4.findViewById<View>(AppIds.imageViewMore)
                        .setOnClickListener(
                            ImagesClickListener(
                                3,
                                imagesViewHolder,
                                queue
                            )
                        )
                    view4.findViewById<View>(AppIds.cardView)
                        .setOnClickListener(
                            ImagesClickListener(
                                4,
                                imagesViewHolder,
                                queue
                            )
                        )
                    view4.findViewById<View>(AppIds.btnOrder)
                        .setOnClickListener(
                            ImagesClickListener(
                                5,
                                imagesViewHolder,
                                queue
                            )
                        )
                    // Both label and icon are reset for recycled rows.
                    if (queue.bookmarked) {
                        (view4.findViewById<View>(AppIds.textViewSave) as TextView).text =
                            "Saved"
                        (view4.findViewById<View>(AppIds.imageViewBookmark) as ImageView).setImageResource(
                            R.drawable.ic_bookmark_black_24dp
                        )
                    } else {
                        (view4.findViewById<View>(AppIds.imageViewBookmark) as ImageView).setImageResource(
                            R.drawable.ic_bookmark_border_black_24dp
                        )
                        (view4.findViewById<View>(AppIds.textViewSave) as TextView).text =
                            "Save"
                    }
                    view4.findViewById<View>(AppIds.imageViewBookmark)
                        .setOnClickListener(
                            ImagesClickListener(
                                6,
                                imagesViewHolder,
                                queue
                            )
                        )
                    view4.findViewById<View>(AppIds.textViewSave)
                        .setOnClickListener(
                            ImagesClickListener(
                                0,
                                imagesViewHolder,
                                queue
                            )
                        )
                    // Same tag-row setup, and the same rule that tags must be non-null.
                    val layoutManager = LinearLayoutManager(view4.context)
                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    val adapter = TagListAdapter(queue.tags!!)
                    val recyclerViewChannels: RecyclerView =
                        view4.findViewById(AppIds.recyclerViewChannels)
                    recyclerViewChannels.layoutManager = layoutManager
                    recyclerViewChannels.adapter = adapter
                }

                // Document row: like the image row, but the media area shows one document's
                // thumbnail and name instead of a pager.
                5 -> {
                    val documentViewHolder = holder as DocumentViewHolder
                    val view3: View = documentViewHolder.itemView
                    // As in the image row, the description is hidden only when it is the empty
                    // string.
                    BetterLinkMovementMethod.linkify(
                        15,
                        *arrayOf<TextView>(view3.findViewById(AppIds.textViewPostDescription))
                    )
                        .setOnLinkClickListener(DocumentLinkClickListener(documentViewHolder))

                    (view3.findViewById<View>(AppIds.textViewPostDescription) as ExpandableTextView).visibility =
                        if (queue.post_desc?.length == 0) View.GONE else View.VISIBLE
                    if (queue.actionButton != null) {
                        queue.actionButton
                    }
                    view3.findViewById<Group>(AppIds.groupOrder).visibility = View.GONE
                    (view3.findViewById<View>(AppIds.textViewPostDescription) as TextView).text =
                        queue.post_desc
                    (view3.findViewById<View>(AppIds.textViewTimeStamp) as TextView).text =
                        DateFormatter!!.format(DateFormatter!!.parse(queue.post_time))
                    // Only attachments typed pdf or doc fill the thumbnail, the name and the tap
                    // target. With several such attachments each one overwrites the previous, so
                    // the last one in the list is shown. This listener is built from the
                    // attachment, not the post.
                    for (a: Attachments in queue.attachments!!) {
                        if (a.type.equals("pdf") || a.type.equals("doc")) {
                            ImageLoader.load(
                                view3.findViewById<View>(AppIds.imageViewDocumentThumbnail) as ImageView,
                                "https://s3.amazonaws.com/media.example/files" + a.thumbnail
                            )
                            (view3.findViewById<View>(AppIds.textViewDocumentName) as TextView).text =
                                a.name
                            (view3.findViewById<View>(AppIds.frameLayoutPost) as FrameLayout).setOnClickListener(
                                DocumentAttachmentClickListener(0, a, documentViewHolder)
                            )
                        }
                    }
                    // From here on the listener is built from the post, with codes 1 to 7. Code 0
                    // comes only from the attachment-based listener set in the loop above, so the
                    // two constructors share one code space.
                    view3.findViewById<View>(AppIds.imageViewShare)
                        .setOnClickListener(
                            DocumentAttachmentClickListener(
                                2,
                                documentViewHolder,
                                queue
                            )
                        )
                    view3.findViewById<View>(AppIds.textViewShare)
                        .setOnClickListener(
                            DocumentAttachmentClickListener(
                                3,
                                documentViewHolder,
                                queue
                            )
                        )
                    view3.findViewById<View>(AppIds.imageViewMore)
                        .setOnClickListener(
                            DocumentAttachmentClickListener(
                                4,
                                documentViewHolder,
                                queue
                            )
                        )
                    view3.findViewById<View>(AppIds.cardView)
                        .setOnClickListener(
                            DocumentAttachmentClickListener(
                                5,
                                documentViewHolder,
                                queue
                            )
                        )
                    view3.findViewById<View>(AppIds.btnOrder)
                        .setOnClickListener(
                            DocumentAttachmentClickListener(
                                6,
                                documentViewHolder,
                                queue
                            )
                        )
                    // Both label and icon are reset for recycled rows.
                    if (queue.bookmarked) {
                        (view3.findViewById<View>(AppIds.textViewSave) as TextView).text =
                            "Saved"
                        (view3.findViewById<View>(AppIds.imageViewBookmark) as ImageView).setImageResource(
                            R.drawable.ic_bookmark_black_24dp
                        )
                    } else {
                        (view3.findViewById<View>(AppIds.imageViewBookmark) as ImageView).setImageResource(
                            R.drawable.ic_bookmark_border_black_24dp
                        )
                        (view3.findViewById<View>(AppIds.textViewSave) as TextView).text =
                            "Save"
                    }
                    view3.findViewById<View>(AppIds.imageViewBookmark)
                        .setOnClickListener(
                            DocumentAttachmentClickListener(
                                7,
                                documentViewHolder,
                                queue
                            )
                        )
                    view3.findViewById<View>(AppIds.textViewSave)
                        .setOnClickListener(
                            DocumentAttachmentClickListener(
                                1,
                                documentViewHolder,
                                queue
                            )
                        )

                    // Same tag-row setup, and the same rule that tags must be non-null.
                    val layoutManager = LinearLayoutManager(view3.context)
                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    val adapter = TagListAdapter(queue.tags!!)
                    val recyclerViewChannels: RecyclerView =
                        view3.findViewById(AppIds.recyclerViewChannels)
                    recyclerViewChannels.layoutManager = layoutManager
                    recyclerViewChannels.adapter = adapter
                }

                // YouTube row: the description, an embedded player set up with the first link of
                // the description, and the usual controls.
                6 -> {
                    val youtubeViewHolder = holder as YoutubeViewHolder
                    val itemView6: View = youtubeViewHolder.itemView
                    BetterLinkMovementMethod.linkify(
                        15,
                        *arrayOf<TextView>(itemView6.findViewById(AppIds.textViewPostDescription))
                    )
                        .setOnLinkClickListener(YoutubeLinkClickListener(youtubeViewHolder))

                    (itemView6.findViewById<View>(AppIds.textViewPostDescription) as ExpandableTextView).text =
                        queue.post_desc
                    (itemView6.findViewById<View>(AppIds.textViewTimeStamp) as TextView).text =
                        DateFormatter!!.format(DateFormatter!!.parse(queue.post_time))
                    if (queue.actionButton != null) {
                        queue.actionButton
                    }
                    itemView6.findViewById<Group>(AppIds.groupOrder).visibility = View.GONE
                    // Type 6 required findLinks to find at least one link and sanitize to keep the
                    // first one non-empty, so index 0 exists and youtubeLink is non-empty for the
                    // item as typed.
                    val youtubeLinks = findLinks(queue.post_desc)
                    // The player view then becomes an observer of the activity's lifecycle. The
                    // holder's activity must be a MainActivity, or the cast throws
                    // ClassCastException.
                    val youtubeLink = CollectionUtils.sanitize(youtubeLinks[0])
                    (youtubeViewHolder.activity as MainActivity).getLifecycle().addObserver(
                        (itemView6.findViewById<View>(
                            AppIds.youtube_player_view
                        ) as YouTubePlayerView)
                    )
                    // The full-screen handler and the player listener both get the same sanitized
                    // first link. Those of the post bound before to this row are taken off first.
                    val playerView = itemView6.findViewById<YouTubePlayerView>(AppIds.youtube_player_view)
                    // Without removing the old pair, each rebind of a recycled row would add
                    // another one, and the earlier listeners would still act on the link of the
                    // post shown before.
                    youtubeViewHolder.fullScreenListener?.let { playerView.removeFullScreenListener(it) }
                    youtubeViewHolder.cueListener?.let { playerView.removeYouTubePlayerListener(it) }
                    val fullScreenListener = YouTubePlayerBinder(youtubeViewHolder, youtubeLink)
                    playerView.addFullScreenListener(
                        fullScreenListener
                    )
                    val cueListener = VideoCuePlayerListener(youtubeLink)
                    playerView.addYouTubePlayerListener(
                        cueListener
                    )
                    // Kept on the holder, because each player view has its own pair. The next bind
                    // of this holder removes them through these fields before adding new ones.
                    youtubeViewHolder.fullScreenListener = fullScreenListener
                    youtubeViewHolder.cueListener = cueListener

                    // Codes here: bookmark icon 0, save label 1, share icon 2, share label 3, more
                    // 4, card 5, order 6.
                    itemView6.findViewById<View>(AppIds.imageViewShare)
                        .setOnClickListener(
                            YoutubeClickListener(
                                2,
                                youtubeViewHolder,
                                queue
                            )
                        )
                    itemView6.findViewById<View>(AppIds.textViewShare)
                        .setOnClickListener(
                            YoutubeClickListener(
                                3,
                                youtubeViewHolder,
                                queue
                            )
                        )
                    itemView6.findViewById<View>(AppIds.imageViewMore)
                        .setOnClickListener(
                            YoutubeClickListener(
                                4,
                                youtubeViewHolder,
                                queue
                            )
                        )
                    itemView6.findViewById<View>(AppIds.cardView)
                        .setOnClickListener(
                            YoutubeClickListener(
                                5,
                                youtubeViewHolder,
                                queue
                            )
                        )
                    itemView6.findViewById<View>(AppIds.btnOrder)
                        .setOnClickListener(
                            YoutubeClickListener(
                                6,
                                youtubeViewHolder,
                                queue
                            )
                        )
                    // Both label and icon are reset for recycled rows.
                    if (queue.bookmarked) {
                        (itemView6.findViewById<View>(AppIds.textViewSave) as TextView).text =
                            "Saved"
                        (itemView6.findViewById<View>(AppIds.imageViewBookmark) as ImageView).setImageResource(
                            R.drawable.ic_bookmark_black_24dp
                        )
                    } else {
                        (itemView6.findViewById<View>(AppIds.imageViewBookmark) as ImageView).setImageResource(
                            R.drawable.ic_bookmark_border_black_24dp
                        )
                        (itemView6.findViewById<View>(AppIds.textViewSave) as TextView).text =
                            "Save"
                    }
                    itemView6.findViewById<View>(AppIds.imageViewBookmark)
                        .setOnClickListener(
                            YoutubeClickListener(
                                0,
                                youtubeViewHolder,
                                queue
                            )
                        )
                    itemView6.findViewById<View>(AppIds.textViewSave)
                        .setOnClickListener(
                            YoutubeClickListener(
                                1,
                                youtubeViewHolder,
                                queue
                            )
                        )
                    // Same tag-row setup, and the same rule that tags must be non-null.
                    val layoutManager = LinearLayoutManager(itemView6.context)
                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    val adapter = TagListAdapter(queue.tags!!)
                    val recyclerViewChannels: RecyclerView =
                        itemView6.findViewById(AppIds.recyclerViewChannels)
                    recyclerViewChannels.layoutManager = layoutManager
                    recyclerViewChannels.adapter = adapter
                }

                else -> {
                    // Catch-all row for type 100 and any other number: it shows the description,
                    // the timestamp, the controls and the tags, with no media area.
                    val genericPostViewHolder = holder as GenericPostViewHolder
                    val view2: View = genericPostViewHolder.itemView
                    BetterLinkMovementMethod.linkify(
                        15,
                        *arrayOf<TextView>(view2.findViewById(AppIds.textViewPostDescription))
                    )
                        .setOnLinkClickListener(
                            GenericPostLinkClickListener(genericPostViewHolder)
                        )

                    (view2.findViewById<View>(AppIds.textViewPostDescription) as ExpandableTextView).text =
                        queue.post_desc
                    (view2.findViewById<View>(AppIds.textViewTimeStamp) as TextView).text =
                        DateFormatter!!.format(DateFormatter!!.parse(queue.post_time))
                    if (queue.actionButton != null) {
                        queue.actionButton
                    }
                    view2.findViewById<Group>(AppIds.groupOrder).visibility = View.GONE
                    // Codes here: share icon 0, share label 1, more 2, card 3, order 4, bookmark
                    // icon 5, save label 6. The order button is wired after the bookmark state is
                    // set, which does not change its code.
                    view2.findViewById<View>(AppIds.imageViewShare)
                        .setOnClickListener(
                            GenericPostClickListener(
                                0,
                                genericPostViewHolder,
                                queue
                            )
                        )
                    view2.findViewById<View>(AppIds.textViewShare)
                        .setOnClickListener(
                            GenericPostClickListener(
                                1,
                                genericPostViewHolder,
                                queue
                            )
                        )
                    view2.findViewById<View>(AppIds.imageViewMore)
                        .setOnClickListener(
                            GenericPostClickListener(
                                2,
                                genericPostViewHolder,
                                queue
                            )
                        )
                    view2.findViewById<View>(AppIds.cardView)
                        .setOnClickListener(
                            GenericPostClickListener(
                                3,
                                genericPostViewHolder,
                                queue
                            )
                        )
                    // Both label and icon are reset for recycled rows.
                    if (queue.bookmarked) {
                        (view2.findViewById<View>(AppIds.textViewSave) as TextView).text =
                            "Saved"
                        (view2.findViewById<View>(AppIds.imageViewBookmark) as ImageView).setImageResource(
                            R.drawable.ic_bookmark_black_24dp
                        )
                    } else {
                        (view2.findViewById<View>(AppIds.imageViewBookmark) as ImageView).setImageResource(
                            R.drawable.ic_bookmark_border_black_24dp
                        )
                        (view2.findViewById<View>(AppIds.textViewSave) as TextView).text =
                            "Save"
                    }
                    view2.findViewById<View>(AppIds.btnOrder)
                        .setOnClickListener(
                            GenericPostClickListener(
                                4,
                                genericPostViewHolder,
                                queue
                            )
                        )
                    view2.findViewById<View>(AppIds.imageViewBookmark)
                        .setOnClickListener(
                            GenericPostClickListener(
                                5,
                                genericPostViewHolder,
                                queue
                            )
                        )
                    view2.findViewById<View>(AppIds.textViewSave)
                        .setOnClickListener(
                            GenericPostClickListener(
                                6,
                                genericPostViewHolder,
                                queue
                            )
                        )
                    // Same tag-row setup, and the same rule that tags must be non-null.
                    val layoutManager = LinearLayoutManager(view2.context)
                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    val adapter = TagListAdapter(queue.tags!!)
                    val recyclerViewChannels: RecyclerView =
                        view2.findViewById(AppIds.recyclerViewChannels)
                    recyclerViewChannels.layoutManager = layoutManager
                    recyclerViewChannels.adapter = adapter
                }
            }
        }

    }
}
