/*
 * Turns incoming details and first-frame notices into queued listener events and flushes them at
 * once, and sets one app's data collection flag on a task. The player keeps the merged value so
 * repeats are not reported again.
 */
package player

import com.google.firebase.FirebaseApp
import listeners.ListenerGroup
import media.PlayerApi
import media.PlayerDetails
import tasks.TaskSource
import unnamed.ChannelMessageHandler

class PlayerImpl {

    @JvmField var lastReportedValue: Map<String, String> = emptyMap()
    @JvmField val listeners = ListenerGroup<PlayerApi.Listener>(ChannelMessageHandler(this, 2))
    @JvmField val componentListener = ComponentListener(this)

    class ComponentListener(@JvmField val player: PlayerImpl) {

        fun onDetails(details: PlayerDetails) {
            // Map plus lets later keys override, so {title=Song} plus {artist=Band} gives
            // {title=Song, artist=Band}.
            val value = player.lastReportedValue + details.entries
            // Listeners hear the merged value only when it changed, the details every time.
            if (value != player.lastReportedValue) {
                player.lastReportedValue = value
                player.listeners.queueEvent(0, ChannelMessageHandler(this, 3))
            }
            player.listeners.queueEvent(1, ChannelMessageHandler(details, 4))
            // Flags 0 and 1 from this call go out in one flush.
            player.listeners.flushEvents()
        }

        fun onRenderedFirstFrame() {
            player.listeners.queueEvent(2, ChannelMessageHandler(null, 5))
            player.listeners.flushEvents()
        }
    }
}

// The kind picks the job; 4, the app's data collection setting, is the one in use.
class TaskRunnable(private val appName: String?, private val enabled: Boolean?, private val task: TaskSource<Any?>, kind: Int) :
    Runnable {

    override fun run() {
        try {
            // An unknown name or a null flag throws, and either failure completes the task with
            // that exception instead.
            FirebaseApp.getInstance(appName).isDataCollectionDefaultEnabled = enabled!!
            task.setResult(null)
        } catch (e: Exception) {
            task.setException(e)
        }
    }
}
