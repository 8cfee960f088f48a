// Stand-in for the Flutter method channel: keeps each call, in order, for the Dart side to read.
package channels

class StreamChannel {

    interface Callback

    @JvmField val calls = ArrayList<Pair<String, Any?>>()

    fun invokeMethod(method: String, arguments: Any?, callback: Callback?) {
        // Records only; the callback never runs.
        calls.add(method to arguments)
    }
}
