package app.ui.media.items;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.listeners.OnQueueClickListener;

/**
 * Fields are public and mutable. LinkClickHandler1 reads activity when a link is tapped, not when
 * this holder is built.
 */
public final class ItemViewHolder1 extends RecyclerView.ViewHolder {
    public Activity activity;
    public OnQueueClickListener queueClickListener;

    public ItemViewHolder1(Activity activity, OnQueueClickListener onQueueClickListener, View view) {
        super(view);
        this.activity = activity;
        this.queueClickListener = onQueueClickListener;
    }
}
