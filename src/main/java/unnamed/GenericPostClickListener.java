/*
 * Handles clicks on a generic queue item's views by turning a mode number into one of the holder's
 * queue-listener calls. The holder and queue are stored as Object and cast only on click, so a
 * wrong type fails at click time, not at construction.
 */
package unnamed;

import android.view.View;

import app.core.common.PostType;
import app.ui.media.items.GenericPostViewHolder;

import com.syrano.data.model.Queue;

/**
 * Forwards a click on one part of a generic queue item to the holder's queue listener, tagged as
 * PostType.UNKNOWN.
 */
public final class GenericPostClickListener implements View.OnClickListener {
    public final int mode;
    public final Object holder;
    public final Object queue;

    public GenericPostClickListener(int mode, Object holder, Object queue) {
        this.mode = mode;
        this.holder = holder;
        this.queue = queue;
    }

    // mode selects which view of the item this listener was attached to; numbered as the colour-text item
    @Override
    public final void onClick(View view) {
        PostType postType = PostType.UNKNOWN;
        // Modes 0 and 1 share, 2 opens more, 3 opens the queue by id, 4 orders with the row's
        // itemView, and 5 and 6 report visibility with the bookmarked flag. Any other mode throws
        // a NullPointerException, and only share and more receive the post type.
        switch (this.mode) {
            case 0:
            case 1:
                ((GenericPostViewHolder) this.holder).queueClickListener.onShareClick((Queue) this.queue, postType);
                return;
            case 2:
                ((GenericPostViewHolder) this.holder).queueClickListener.onMoreClick((Queue) this.queue, postType);
                return;
            case 3:
                ((GenericPostViewHolder) this.holder).queueClickListener.onQueueClick(((Queue) this.queue).get_id());
                return;
            case 4:
                ((GenericPostViewHolder) this.holder).queueClickListener.onOrderClick(((GenericPostViewHolder) this.holder).itemView, (Queue) this.queue);
                return;
            case 5:
            case 6:
                ((GenericPostViewHolder) this.holder).queueClickListener.onQueueVisibilityChanged(((Queue) this.queue).get_id(), ((Queue) this.queue).getBookmarked());
                return;
            default:
                throw null;
        }
    }
}
