/*
 * One callback for when the first frame has been rendered.
 */
package playback

interface PlaybackListener {
    fun onRenderedFirstFrame()
}
