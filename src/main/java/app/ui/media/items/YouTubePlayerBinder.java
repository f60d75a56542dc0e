package app.ui.media.items;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import app.core.AppIds;

public final class YouTubePlayerBinder implements YouTubePlayerFullScreenListener {
    public final YoutubeViewHolder itemHolder;
    /**
     * The video ID is fixed for each binder, so onYouTubePlayerEnterFullScreen() reports this ID
     * even if the holder later shows another item.
     */
    public final String videoId;

    public YouTubePlayerBinder(YoutubeViewHolder holder, String videoId) {
        this.itemHolder = holder;
        this.videoId = videoId;
    }

    @Override
    public void onYouTubePlayerExitFullScreen() {
    }

    /**
     * A null queueClickListener throws before the view lookup, so the player view is then never
     * updated.
     */
    @Override
    public void onYouTubePlayerEnterFullScreen() {
        // Report the video to the queue listener, then update the player view.
        this.itemHolder.queueClickListener.onYoutubeClick(this.videoId);
        ((YouTubePlayerView) this.itemHolder.itemView.findViewById(AppIds.youtube_player_view)).exitFullScreen();
    }
}
