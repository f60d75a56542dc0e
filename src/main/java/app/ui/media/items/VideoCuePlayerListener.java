package app.ui.media.items;

/**
 * Holds one video ID fixed at construction. Every j() call passes that same ID, with 0.0f.
 */
public final class VideoCuePlayerListener extends d.c.a.a.b.h.a {
    public final String videoId;

    public VideoCuePlayerListener(String str) {
        this.videoId = str;
    }

    @Override
    public void j(d.c.a.a.b.f youTubePlayer) {
        youTubePlayer.h(this.videoId, 0.0f);
    }
}
