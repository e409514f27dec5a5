/*
 * A VideoView that hides its media controls, handles audio focus by platform version and, once the
 * video is prepared, starts it muted with the looping choice passed to its setVideoURI overload.
 * Each constructor runs initView to register the prepared and completion listeners. logWithTag
 * prefixes every log line with the view's tag and group index.
 */
package com.calveria.wifi.vpn.free.pages.guide.widgets

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.MediaController
import android.widget.VideoView
import app.helper.LogFile

class LetsVideoView : VideoView {
    private var isLooping = false
    private var groupIndex = 0

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    // 获取VideoView的标识符
    private fun getVideoViewTag(): String = tag?.toString() ?: "unknown_video_view"

    /**
     * 日志辅助方法，集成了类名和标识符
     * @param message 日志消息内容
     * @param exception 可选的异常信息
     */
    fun logWithTag(message: String, exception: Exception? = null) {
        // The tag falls back to a fixed placeholder when none is set, and groupIndex stays 0 until
        // setVideoURI is called with an index.
        val loggingMessage = "LetsVideoView[tag: ${getVideoViewTag()}, groupIndex: $groupIndex]: $message"
        if (exception != null) {
            LogFile.logIgnored(loggingMessage, exception)
        } else {
            LogFile.logIgnored(loggingMessage)
        }
    }

    private fun initView() {
        logWithTag("call init")
        val mediaController = MediaController(context)
        mediaController.visibility = View.GONE
        // From Android O the view is told not to request audio focus; on older versions it
        // requests full focus on the music stream with no change listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
        } else {
            val audioManager =
                context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.requestAudioFocus(
                null,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        }
        setMediaController(mediaController)
        // Both listener properties are initialized before each secondary constructor's body runs,
        // so they are already set when initView registers them.
        setOnPreparedListener(onPreparedListener)
        setOnCompletionListener(onCompletionListener)
    }

    fun setVideoURI(uri: Uri, index: Int, isLooping: Boolean) {
        // isLooping is stored before playback is requested because the prepared listener reads it
        // later.
        this.isLooping = isLooping
        this.groupIndex = index
        setVideoURI(uri)
        logWithTag("setVideoUri isLooping = ${this.isLooping}")
    }

    private val onCompletionListener = MediaPlayer.OnCompletionListener {
        logWithTag("OnCompletionListener")
        if (isLooping) {
        }
    }

    private val onPreparedListener = MediaPlayer.OnPreparedListener { mediaPlayer ->
        try {
            logWithTag("OnPreparedListener begin")
            var player = mediaPlayer
            if (player.isPlaying) {
                player.stop()
                player.release()
                player = MediaPlayer()
            }
            // Volume 0 on both channels keeps the video silent. Exceptions in this block are
            // logged and printed, not rethrown.
            player.setVolume(0F, 0F)
            player.isLooping = isLooping
            player.start()
            logWithTag("OnPreparedListener finish")
        } catch (e: Exception) {
            logWithTag("OnPreparedListener error", e)
            e.printStackTrace()
        }
    }
}
