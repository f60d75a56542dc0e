/*
 * A RecyclerView row holder for a video post. Besides the activity and queue click listener given
 * at creation, it has slots for the player listeners of the last bind. Both slots are null until
 * the row is first bound, and binding code reads them from the holder.
 */
package app.ui.media.items;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.listeners.OnQueueClickListener;

/**
 * queueClickListener must be non-null before YouTubePlayerBinder.onYouTubePlayerEnterFullScreen() runs, or that call throws.
 * Activity is read when a link is tapped.
 */
public final class YoutubeViewHolder extends RecyclerView.ViewHolder {
    public Activity activity;
    public OnQueueClickListener queueClickListener;
    /** The player listeners of the post bound last, taken off the player when the row is bound again. */
    public YouTubePlayerBinder fullScreenListener;
    public VideoCuePlayerListener cueListener;

    public YoutubeViewHolder(Activity activity, OnQueueClickListener onQueueClickListener, View view) {
        super(view);
        this.activity = activity;
        this.queueClickListener = onQueueClickListener;
    }
}
