/*
 * A feed row's holder that stores, beside its view, the Activity used to open links and the
 * OnQueueClickListener its creator passed in.
 */
package app.ui.media.items;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.listeners.OnQueueClickListener;

/**
 * Fields are public and mutable. DocumentLinkClickListener reads activity when a link is tapped, not when
 * this holder is built.
 */
public final class DocumentViewHolder extends RecyclerView.ViewHolder {
    public Activity activity;
    public OnQueueClickListener queueClickListener;

    public DocumentViewHolder(Activity activity, OnQueueClickListener onQueueClickListener, View view) {
        super(view);
        this.activity = activity;
        this.queueClickListener = onQueueClickListener;
    }
}
