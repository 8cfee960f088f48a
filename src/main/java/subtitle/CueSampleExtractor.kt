/*
 * Encodes timed cues into samples whose bytes begin with the duration, and keeps every sample read
 * plus an output that a seek rebuilds.
 */
package subtitle

import unnamed.ChannelMessageHandler
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

class TimedCues(@JvmField val startTimeUs: Long, @JvmField val cues: List<String>, @JvmField val durationUs: Long)

class CueSampleExtractor {

    class Sample(@JvmField val timeUs: Long, @JvmField val data: ByteArray)

    class CueEncoder {
        fun encode(cues: List<String>, durationUs: Long): ByteArray {
            val bytes = ByteArrayOutputStream()
            DataOutputStream(bytes).use { out ->
                out.writeLong(durationUs)
                out.writeInt(cues.size)
                cues.forEach(out::writeUTF)
            }
            return bytes.toByteArray()
        }
    }

    @JvmField val encoder = CueEncoder()
    @JvmField val samples = ArrayList<Sample>()
    @JvmField val output = ArrayList<Sample>()
    @JvmField var seekTimeUs = -9223372036854775807L

    fun read(cues: List<TimedCues>) {
        cues.forEach(ChannelMessageHandler(this, 6)::accept)
    }

    fun writeSample(sample: Sample) {
        output.add(sample)
    }

    fun seek(timeUs: Long) {
        seekTimeUs = timeUs
        output.clear()
        // A sample survives if it ends at or after the seek time: at 2500, one at 2000 lasting
        // 1000 ends at 3000 and stays, one at 0 ends at 1000 and goes.
        samples.filter { it.timeUs + ByteBuffer.wrap(it.data).long >= timeUs }.forEach(::writeSample)
    }
}
