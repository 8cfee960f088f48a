// Stand-in for the Flutter engine's messenger: hands each message to the handler set under its
// channel name, as the engine does for the Dart side.
package common

class MessageChannel {

    interface MessageHandler {
        fun handleMessage(message: Any?, reply: Reply)
    }

    fun interface Reply {
        fun reply(reply: Any?)
    }

    private val handlers = HashMap<String, MessageHandler>()

    fun setMessageHandler(name: String, handler: MessageHandler) {
        handlers[name] = handler
    }

    fun send(name: String, message: Any?, reply: Reply) {
        handlers.getValue(name).handleMessage(message, reply)
    }
}
