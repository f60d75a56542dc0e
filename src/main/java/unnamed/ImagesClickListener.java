/*
 * Handles clicks on an images queue item's views by turning a mode number into one of the holder's
 * queue-listener calls. The holder and queue are stored as Object and cast only on click, so a
 * wrong type fails at click time.
 */
package unnamed;

import android.view.View;

import app.core.common.PostType;
import app.ui.media.items.ImagesViewHolder;

import com.syrano.data.model.Queue;

/**
 * Forwards a click on one part of an images queue item to the holder's queue listener, tagged as
 * PostType.IMAGE.
 */
public final class ImagesClickListener implements View.OnClickListener {
    public final int mode;
    public final Object holder;
    public final Object queue;

    public ImagesClickListener(int mode, Object holder, Object queue) {
        this.mode = mode;
        this.holder = holder;
        this.queue = queue;
    }

    // mode selects which view of the item this listener was attached to; numbered as the rich-link item
    @Override
    public final void onClick(View view) {
        PostType postType = PostType.IMAGE;
        // Modes 0 and 6 report visibility with the bookmarked flag, 1 and 2 share, 3 opens more, 4
        // opens the queue by id, and 5 orders with the row's itemView. Any other mode throws a
        // NullPointerException. This numbering differs from the generic and YouTube listeners.
        switch (this.mode) {
            case 0:
            case 6:
                ((ImagesViewHolder) this.holder).queueClickListener.onQueueVisibilityChanged(((Queue) this.queue).get_id(), ((Queue) this.queue).getBookmarked());
                return;
            case 1:
            case 2:
                ((ImagesViewHolder) this.holder).queueClickListener.onShareClick((Queue) this.queue, postType);
                return;
            case 3:
                ((ImagesViewHolder) this.holder).queueClickListener.onMoreClick((Queue) this.queue, postType);
                return;
            case 4:
                ((ImagesViewHolder) this.holder).queueClickListener.onQueueClick(((Queue) this.queue).get_id());
                return;
            case 5:
                ((ImagesViewHolder) this.holder).queueClickListener.onOrderClick(((ImagesViewHolder) this.holder).itemView, (Queue) this.queue);
                return;
            default:
                throw null;
        }
    }
}
