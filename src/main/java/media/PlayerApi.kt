/*
 * Plain data types for player events, and the listener a player notifies of value, details,
 * end-of-flush and first-frame events.
 */
package media

import playback.PlaybackListener

class EventFlags(@JvmField val flags: Set<Int>)

class MediaTrackGroup(@JvmField vararg val bitrates: Int) {
    @JvmField val length = bitrates.size
}

class PlayerDetails(@JvmField val entries: Map<String, String>)

interface PlayerApi {
    interface Listener : PlaybackListener {
        fun onValueChanged(value: Map<String, String>)
        fun onDetailsChanged(details: PlayerDetails)
        fun onIterationFinished()
    }
}
