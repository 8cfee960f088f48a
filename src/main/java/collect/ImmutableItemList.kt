/*
 * Read-only array views and a builder's growth rule.
 */
package collect

import java.util.Collections

object ImmutableItemList {

    fun fromArray(elements: Array<Any?>, size: Int): List<Any?> =
        Collections.unmodifiableList(elements.asList().subList(0, size))
}

object ImmutableItems {
    object Builder {
        /**
         * 10 grows to 16, or to minCapacity if that is larger.
         */
        fun expandedCapacity(oldCapacity: Int, minCapacity: Int) = maxOf(oldCapacity + oldCapacity / 2 + 1, minCapacity)
    }
}
