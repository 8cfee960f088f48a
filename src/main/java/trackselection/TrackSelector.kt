/*
 * Picks, across a renderer's track groups, the supported track with the highest bitrate not above
 * a limit.
 */
package trackselection

import media.MediaTrackGroup
import unnamed.ChannelMessageHandler

class TrackSelector(private val parameters: Parameters) {

    class Parameters(@JvmField val maxBitrate: Int)

    abstract class TrackInfo {
        interface Factory {
            fun create(rendererIndex: Int, trackGroup: MediaTrackGroup, formatSupports: IntArray): List<Any?>
        }
    }

    class CandidateTrack(rendererIndex: Int, trackGroup: MediaTrackGroup, trackIndex: Int, parameters: Parameters, formatSupport: Int) :
        TrackInfo() {
        /**
         * trackIndex must lie inside the group's bitrates.
         */
        @JvmField val bitrate = trackGroup.bitrates[trackIndex]
        // A support of 4 means the renderer handles the format.
        @JvmField val isEligible = formatSupport == 4 && bitrate <= parameters.maxBitrate
    }

    companion object {
        @JvmField val formatValueOrdering: Comparator<Int> = naturalOrder()
    }

    /**
     * groups and formatSupports are paired by index, so formatSupports needs at least as many
     * entries.
     */
    fun selectTrack(rendererIndex: Int, groups: List<MediaTrackGroup>, formatSupports: List<IntArray>): CandidateTrack? {
        val factory = ChannelMessageHandler(parameters, 7)
        // With a limit of 800, bitrates 200, 700 and 780 eligible and 900 over the limit, 780
        // wins; no eligible track gives null.
        return groups.indices
            .flatMap { factory.create(rendererIndex, groups[it], formatSupports[it]) }
            .map { it as CandidateTrack }
            .filter { it.isEligible }
            .maxWithOrNull(compareBy(formatValueOrdering) { it.bitrate })
    }
}
