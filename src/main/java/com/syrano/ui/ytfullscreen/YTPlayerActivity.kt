/*
 * Plays a YouTube video in an activity whose only view is the player. The player observes the
 * activity's lifecycle, and a missing videoId extra becomes an empty id.
 */
package com.syrano.ui.ytfullscreen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui.media.items.VideoCuePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

/** Plays the video `videoId` in a player that fills the screen. */
class YTPlayerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val playerView = YouTubePlayerView(this)
        setContentView(playerView)
        lifecycle.addObserver(playerView)
        playerView.addYouTubePlayerListener(VideoCuePlayerListener(intent.getStringExtra("videoId") ?: ""))
    }
}
