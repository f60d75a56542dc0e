package unnamed;

import android.view.View;

import app.core.common.PostType;
import app.ui.media.items.RichLinkViewHolder;

import com.syrano.data.model.Queue;

/**
 * Forwards a click on one part of a rich-link queue item to the holder's queue listener, tagged as
 * PostType.URL.
 */
public final class RichLinkQueueClickListener implements View.OnClickListener {
    public final int mode;
    public final Object holder;
    public final Object queue;

    public RichLinkQueueClickListener(int mode, Object holder, Object queue) {
        this.mode = mode;
        this.holder = holder;
        this.queue = queue;
    }

    // mode selects which view of the item this listener was attached to
    @Override
    public final void onClick(View view) {
        PostType postType = PostType.URL;
        // The mode numbers differ from the other queue listeners. Modes 0 and 6 send a bookmark
        // click, 1 and 2 share the item, 3 shows more, 4 opens the item and 5 is the order
        // button. Others throw.
        switch (this.mode) {
            case 0:
                ((RichLinkViewHolder) this.holder).queueClickListener.onQueueVisibilityChanged(((Queue) this.queue).get_id(), ((Queue) this.queue).getBookmarked());
                return;
            case 1:
                RichLinkViewHolder richLinkViewHolder = (RichLinkViewHolder) this.holder;
                richLinkViewHolder.queueClickListener.onShareClick((Queue) this.queue, postType);
                return;
            case 2:
                ((RichLinkViewHolder) this.holder).queueClickListener.onShareClick((Queue) this.queue, postType);
                return;
            case 3:
                ((RichLinkViewHolder) this.holder).queueClickListener.onMoreClick((Queue) this.queue, postType);
                return;
            case 4:
                ((RichLinkViewHolder) this.holder).queueClickListener.onQueueClick(((Queue) this.queue).get_id());
                return;
            case 5:
                // The order is handed the whole item view.
                ((RichLinkViewHolder) this.holder).queueClickListener.onOrderClick(((RichLinkViewHolder) this.holder).itemView, (Queue) this.queue);
                return;
            case 6:
                ((RichLinkViewHolder) this.holder).queueClickListener.onQueueVisibilityChanged(((Queue) this.queue).get_id(), ((Queue) this.queue).getBookmarked());
                return;
            default:
                throw null;
        }
    }
}
