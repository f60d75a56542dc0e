/*
 * A RecyclerView row holder for an image post. It keeps the activity and queue click listener
 * handed in at creation, so the code that binds the row and the row's link listener can reach
 * them.
 */
package app.ui.media.items;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.listeners.OnQueueClickListener;

/**
 * Fields are public and mutable. ImagesLinkClickListener reads activity when a link is tapped, so a
 * later assignment takes effect.
 */
public final class ImagesViewHolder extends RecyclerView.ViewHolder {
    public Activity activity;
    public OnQueueClickListener queueClickListener;

    public ImagesViewHolder(Activity activity, OnQueueClickListener onQueueClickListener, View view) {
        super(view);
        this.activity = activity;
        this.queueClickListener = onQueueClickListener;
    }
}
