package app.ui.media.items;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

/**
 * Holds one video ID fixed at construction. Every onReady() call passes that same ID, with 0.0f.
 */
public final class VideoCuePlayerListener extends AbstractYouTubePlayerListener {
    public final String videoId;

    public VideoCuePlayerListener(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public void onReady(YouTubePlayer youTubePlayer) {
        youTubePlayer.cueVideo(this.videoId, 0.0f);
    }
}
