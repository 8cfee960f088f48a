/*
 * Checks player listener events, track selection and subtitle seeking against traced values.
 */
package player

import media.MediaTrackGroup
import media.PlayerApi
import media.PlayerDetails
import org.junit.Assert.assertEquals
import org.junit.Test
import subtitle.CueSampleExtractor
import subtitle.TimedCues
import trackselection.TrackSelector
import unnamed.ChannelMessageHandler

class MediaCallbacksTest {

    @Test
    fun listenersHearValuesDetailsAndFrames() {
        val player = PlayerImpl()
        val events = player.componentListener
        val heard = ArrayList<String>()
        player.listeners.add(object : PlayerApi.Listener {
            override fun onValueChanged(value: Map<String, String>) { heard += "value $value" }
            override fun onDetailsChanged(details: PlayerDetails) { heard += "details ${details.entries}" }
            override fun onIterationFinished() { heard += "finished" }
            override fun onRenderedFirstFrame() { heard += "frame" }
        })
        val song = PlayerDetails(mapOf("title" to "Song"))
        events.onDetails(song)
        // The repeat leaves the value unchanged, so it yields details but no value event.
        events.onDetails(song)
        events.onDetails(PlayerDetails(mapOf("artist" to "Band")))
        events.onRenderedFirstFrame()
        val song1 = listOf("value {title=Song}", "details {title=Song}", "finished", "details {title=Song}", "finished")
        // Events queued by one call reach the listener in queue order, each flush closed by one
        // finished.
        val band = listOf("value {title=Song, artist=Band}", "details {artist=Band}", "finished", "frame", "finished")
        assertEquals(song1 + band, heard)
    }

    @Test
    fun selectionPicksTheHighestEligibleBitrate() {
        val parameters = TrackSelector.Parameters(800)
        val selector = TrackSelector(parameters)
        val six = MediaTrackGroup(200, 900, 700, 100, 650, 750)
        // Limit 800: 900 is too high and 750's support 3 is not 4, leaving 780 as the best of 200,
        // 700, 100, 650 and 780.
        val best = selector.selectTrack(1, listOf(six, MediaTrackGroup(780)), listOf(intArrayOf(4, 4, 4, 4, 4, 3), intArrayOf(4)))
        // The factory builds one candidate per track in track order, whatever the support values.
        val candidates = ChannelMessageHandler(parameters, 7).create(1, six, IntArray(6))
        assertEquals(listOf(780, 200, 900, 700, 100, 650, 750),
            (listOf(best) + candidates).map { (it as TrackSelector.CandidateTrack).bitrate })
        // An empty group adds nothing and 900 exceeds 800, so no track is chosen.
        assertEquals(null, selector.selectTrack(1, listOf(MediaTrackGroup(), MediaTrackGroup(900)), listOf(intArrayOf(), intArrayOf(4))))
    }

    @Test
    fun subtitleSeekRewritesTheOutput() {
        val extractor = CueSampleExtractor()
        // Every cue lasts 1000.
        fun read(vararg times: Long) = extractor.read(times.map { TimedCues(it, listOf("cue"), 1000) })
        fun written() = extractor.output.map { it.timeUs }
        read(0, 2000, 5000)
        assertEquals(listOf(0L, 2000L, 5000L), written())
        extractor.seek(2500)
        assertEquals(listOf(2000L, 5000L), written())
        // After the seek to 2500, 1000 ends at 2000 and is not written, while 2400 ends at 3400
        // and is.
        read(1000, 2400)
        // All five samples read are kept even though the output holds three.
        assertEquals(listOf(5L, 2000L, 5000L, 2400L), listOf(extractor.samples.size.toLong()) + written())
    }
}
