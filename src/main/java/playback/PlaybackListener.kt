package playback

interface PlaybackListener {
    fun onEvent()
}
