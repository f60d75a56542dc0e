/*
 * Holds a rich-link post row. It keeps the activity, the queue click listener and the row view's
 * context for binding. When the preview reports a tap, onClicked passes the link, with whatever
 * activity the holder holds at that moment, to CollectionUtils.openUrl.
 */
package app.ui.media.items;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syrano.richlink.RichLinkViewSyrano;

import app.core.common.listeners.OnQueueClickListener;
import app.core.ui.utils.CollectionUtils;

/**
 * The rich-link row. It is also the preview's click listener: a tap on the preview opens the link.
 */
public final class RichLinkViewHolder extends RecyclerView.ViewHolder implements RichLinkViewSyrano.RichLinkClickListener {
    public Activity activity;
    public OnQueueClickListener queueClickListener;
    public final Context context;

    public RichLinkViewHolder(Activity activity, OnQueueClickListener onQueueClickListener, View view) {
        super(view);
        this.activity = activity;
        this.queueClickListener = onQueueClickListener;
        // Taken once from the row view, so it does not follow later reassignments of activity.
        this.context = view.getContext();
    }

    @Override
    public void onClicked(View view, String link) {
        CollectionUtils.openUrl(activity, link);
    }
}
