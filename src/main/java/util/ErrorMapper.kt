/*
 * Converts exceptions into the three-part error list of replies, or into a code-and-message map.
 */
package util

import imagepicker.PickerMessages

object ErrorMapper {

    fun wrapError(exception: Throwable): ArrayList<Any?> =
        if (exception is PickerMessages.FlutterError) {
            arrayListOf(exception.code, exception.message, exception.details)
        } else {
            // Other exceptions give class name, text and cause, written as Cause: null when
            // absent.
            arrayListOf(exception.javaClass.simpleName, exception.toString(), "Cause: " + exception.cause)
        }

    fun toErrorDetails(e: Exception): Map<String, Any> =
        hashMapOf("code" to "unknown", "message" to (e.message ?: e.toString()))
}
