package unnamed;

import android.view.View;

import app.client.common.PostType;
import app.client.common.listener.OnQueueClickListener;
import app.ui.media.items.RichLinkViewHolder;

import com.syrano.data.model.Queue;

/**
 * Forwards a click on one part of a rich-link queue item to the holder's queue listener, tagged as
 * PostType.RICH_LINK.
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
        PostType postType = PostType.RICH_LINK;
        String str = "itemView";
        // The mode numbers differ from the other queue listeners. Modes 0 and 6 send a bookmark
        // click, 1 and 2 open the item, 3 long-clicks, 4 removes and 5 opens the menu. Others
        // throw.
        switch (this.mode) {
            case 0:
                ((RichLinkViewHolder) this.holder).queueClickListener.onBookmarkClicked(((Queue) this.queue).get_id(), ((Queue) this.queue).getBookmarked());
                return;
            case 1:
                RichLinkViewHolder richLinkViewHolder = (RichLinkViewHolder) this.holder;
                richLinkViewHolder.queueClickListener.onItemClicked((Queue) this.queue, postType);
                return;
            case 2:
                ((RichLinkViewHolder) this.holder).queueClickListener.onItemClicked((Queue) this.queue, postType);
                return;
            case 3:
                ((RichLinkViewHolder) this.holder).queueClickListener.onItemLongClicked((Queue) this.queue, postType);
                return;
            case 4:
                ((RichLinkViewHolder) this.holder).queueClickListener.onRemoveClicked(((Queue) this.queue).get_id());
                return;
            case 5:
                OnQueueClickListener listener = ((RichLinkViewHolder) this.holder).queueClickListener;
                View view2 = ((RichLinkViewHolder) this.holder).itemView;
                q.y.c.i.d(view2, str);
                // The menu is anchored on the whole item view.
                listener.onMenuClicked(view2, (Queue) this.queue);
                return;
            case 6:
                ((RichLinkViewHolder) this.holder).queueClickListener.onBookmarkClicked(((Queue) this.queue).get_id(), ((Queue) this.queue).getBookmarked());
                return;
            default:
                throw null;
        }
    }
}
