/*
 * Replies to a message with a task's outcome: the result goes first in the reply list, or the
 * failure is turned into an error list.
 */
package firebasecore

import common.MessageChannel
import tasks.TaskSource
import util.ErrorMapper

interface CoreMessages {
    interface AppHostApi
    interface CoreHostApi
}

class AppHostResult(private val outList: ArrayList<Any?>, private val reply: MessageChannel.Reply) {

    fun success(value: Any?) {
        // Index 0 holds the value; with an empty list the reply is [value].
        outList.add(0, value)
        reply.reply(outList)
    }

    fun error(t: Throwable) {
        reply.reply(ErrorMapper.wrapError(t))
    }
}

typealias CoreHostResult = AppHostResult

class CorePlugin : CoreMessages.AppHostApi, CoreMessages.CoreHostApi {

    fun listenToResponse(task: TaskSource<Any?>, result: AppHostResult) {
        task.addOnCompleteListener {
            val exception = it.exception
            if (exception == null) result.success(it.result) else result.error(exception)
        }
    }
}
