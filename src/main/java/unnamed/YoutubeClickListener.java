/*
 * Handles clicks on a YouTube queue item's views by turning a mode number into one of the holder's
 * queue-listener calls. The holder and queue are stored as Object and cast only on click, so a
 * wrong type fails at click time.
 */
package unnamed;

import android.view.View;

import app.core.common.PostType;
import app.ui.media.items.YoutubeViewHolder;

import com.syrano.data.model.Queue;

/**
 * Forwards a click on one part of a YouTube queue item to the holder's queue listener, tagged as
 * PostType.YOUTUBE.
 */
public final class YoutubeClickListener implements View.OnClickListener {
    public final int mode;
    public final Object holder;
    public final Object queue;

    public YoutubeClickListener(int mode, Object holder, Object queue) {
        this.mode = mode;
        this.holder = holder;
        this.queue = queue;
    }

    // mode selects which view of the item this listener was attached to
    @Override
    public final void onClick(View view) {
        PostType postType = PostType.YOUTUBE;
        // Modes 0 and 1 report visibility with the bookmarked flag, 2 and 3 share, 4 opens more, 5
        // opens the queue by id, and 6 orders with the row's itemView. Any other mode throws a
        // NullPointerException, and only share and more receive the post type.
        switch (this.mode) {
            case 0:
            case 1:
                ((YoutubeViewHolder) this.holder).queueClickListener.onQueueVisibilityChanged(((Queue) this.queue).get_id(), ((Queue) this.queue).getBookmarked());
                return;
            case 2:
            case 3:
                ((YoutubeViewHolder) this.holder).queueClickListener.onShareClick((Queue) this.queue, postType);
                return;
            case 4:
                ((YoutubeViewHolder) this.holder).queueClickListener.onMoreClick((Queue) this.queue, postType);
                return;
            case 5:
                ((YoutubeViewHolder) this.holder).queueClickListener.onQueueClick(((Queue) this.queue).get_id());
                return;
            case 6:
                ((YoutubeViewHolder) this.holder).queueClickListener.onOrderClick(((YoutubeViewHolder) this.holder).itemView, (Queue) this.queue);
                return;
            default:
                throw null;
        }
    }
}
