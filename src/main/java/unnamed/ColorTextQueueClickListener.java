package unnamed;

import android.view.View;

import app.core.common.PostType;
import app.ui.media.items.TextBackgroundViewHolder;

import com.syrano.data.model.Queue;

/**
 * Forwards a click on one part of a colour-text queue item to the holder's queue listener, tagged
 * as PostType.TEXT_COLOR.
 */
public final class ColorTextQueueClickListener implements View.OnClickListener {
    public final int mode;
    public final Object holder;
    public final Object queue;

    public ColorTextQueueClickListener(int mode, Object holder, Object queue) {
        this.mode = mode;
        this.holder = holder;
        this.queue = queue;
    }

    // mode selects which view of the item this listener was attached to
    @Override
    public final void onClick(View view) {
        PostType postType = PostType.TEXT_COLOR;
        // Modes 0 and 1 both share the item, and modes 5 and 6 both send a bookmark click with the
        // current bookmarked flag. Any other mode throws NullPointerException.
        switch (this.mode) {
            case 0:
                ((TextBackgroundViewHolder) this.holder).queueClickListener.onShareClick((Queue) this.queue, postType);
                return;
            case 1:
                ((TextBackgroundViewHolder) this.holder).queueClickListener.onShareClick((Queue) this.queue, postType);
                return;
            case 2:
                ((TextBackgroundViewHolder) this.holder).queueClickListener.onMoreClick((Queue) this.queue, postType);
                return;
            case 3:
                ((TextBackgroundViewHolder) this.holder).queueClickListener.onQueueClick(((Queue) this.queue).get_id());
                return;
            case 4:
                // The order is handed the whole item view, not the clicked view.
                ((TextBackgroundViewHolder) this.holder).queueClickListener.onOrderClick(((TextBackgroundViewHolder) this.holder).itemView, (Queue) this.queue);
                return;
            case 5:
                ((TextBackgroundViewHolder) this.holder).queueClickListener.onQueueVisibilityChanged(((Queue) this.queue).get_id(), ((Queue) this.queue).getBookmarked());
                return;
            case 6:
                ((TextBackgroundViewHolder) this.holder).queueClickListener.onQueueVisibilityChanged(((Queue) this.queue).get_id(), ((Queue) this.queue).getBookmarked());
                return;
            default:
                throw null;
        }
    }
}
