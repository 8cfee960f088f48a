/*
 * Batches events tagged with integer flags so they are delivered together by a flush.
 */
package listeners

import media.EventFlags

fun interface ValueConsumer {
    fun accept(o: Any?)
}

class ListenerGroup<T>(private val iterationFinishedEvent: IterationFinishedEvent) {

    interface Event {
        fun invoke(listener: Any?)
    }

    interface IterationFinishedEvent {
        fun invoke(listener: Any?, flags: EventFlags)
    }

    private val listeners = ArrayList<T>()
    private val queued = ArrayList<Pair<Int, Event>>()

    fun add(listener: T) {
        listeners.add(listener)
    }

    fun queueEvent(flag: Int, event: Event) {
        queued.add(flag to event)
    }

    // Each queued event reaches every listener in order; then each hears once that the flush ended.
    fun flushEvents() {
        // Duplicate flags collapse: queuing flags 0, 1 and 1 yields {0, 1}; an empty queue still
        // sends end notices with an empty set.
        val flags = EventFlags(queued.mapTo(HashSet()) { it.first })
        for ((_, event) in queued) listeners.forEach(event::invoke)
        // Events are dropped after delivery, so the next flush starts empty.
        queued.clear()
        for (listener in listeners) iterationFinishedEvent.invoke(listener, flags)
    }
}
