package unnamed;

import android.view.View;

import app.core.common.PostType;
import app.ui.media.items.TextOnlyViewHolder;

import com.syrano.data.model.Queue;

/**
 * Forwards a click on one part of a text-only queue item to the holder's queue listener, tagged as
 * PostType.TEXT.
 */
public final class TextOnlyQueueClickListener implements View.OnClickListener {
    public final int mode;
    public final Object holder;
    public final Object queue;

    public TextOnlyQueueClickListener(int mode, Object holder, Object queue) {
        this.mode = mode;
        this.holder = holder;
        this.queue = queue;
    }

    // mode selects which view of the item this listener was attached to
    @Override
    public final void onClick(View view) {
        PostType postType = PostType.TEXT;
        // Modes 0 and 1 both share the item, and modes 4 and 5 both send a bookmark click with the
        // current flag. Mode 6 is the order button. Others throw.
        switch (this.mode) {
            case 0:
                ((TextOnlyViewHolder) this.holder).queueClickListener.onShareClick((Queue) this.queue, postType);
                return;
            case 1:
                ((TextOnlyViewHolder) this.holder).queueClickListener.onShareClick((Queue) this.queue, postType);
                return;
            case 2:
                ((TextOnlyViewHolder) this.holder).queueClickListener.onMoreClick((Queue) this.queue, postType);
                return;
            case 3:
                ((TextOnlyViewHolder) this.holder).queueClickListener.onQueueClick(((Queue) this.queue).get_id());
                return;
            case 4:
                ((TextOnlyViewHolder) this.holder).queueClickListener.onQueueVisibilityChanged(((Queue) this.queue).get_id(), ((Queue) this.queue).getBookmarked());
                return;
            case 5:
                ((TextOnlyViewHolder) this.holder).queueClickListener.onQueueVisibilityChanged(((Queue) this.queue).get_id(), ((Queue) this.queue).getBookmarked());
                return;
            case 6:
                // The order is handed the whole item view.
                ((TextOnlyViewHolder) this.holder).queueClickListener.onOrderClick(((TextOnlyViewHolder) this.holder).itemView, (Queue) this.queue);
                return;
            default:
                throw null;
        }
    }
}
