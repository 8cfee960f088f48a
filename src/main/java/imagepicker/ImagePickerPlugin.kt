/*
 * Tracks one pending pick and answers it with the chosen item URIs when the activity result
 * arrives. The plugin holds a delegate only while an activity is attached, and the delegate takes
 * a new pick only after the previous one was answered.
 */
package imagepicker

import android.app.Activity
import android.content.Intent
import firebasecore.AppHostResult

interface PickerMessages {

    interface PickerApi

    enum class SourceType { CAMERA, GALLERY }

    class SourceSpecification(@JvmField val type: SourceType)

    class GeneralOptions(@JvmField val allowMultiple: Boolean, @JvmField val usePhotoPicker: Boolean, @JvmField val limit: Long?)

    class FlutterError(@JvmField val code: String, message: String?, @JvmField val details: Any? = null) :
        RuntimeException(message)
}

typealias PickerResult = AppHostResult

object PickerUtils {
    /**
     * No limit means Int.MAX_VALUE; a limit of 5 gives 5.
     */
    fun maxItems(options: PickerMessages.GeneralOptions): Int = options.limit?.toInt() ?: Int.MAX_VALUE
}

class PickerDelegate(@JvmField val activity: Activity) {

    private var pendingResult: PickerResult? = null

    fun setPendingCall(type: PickerMessages.SourceType, options: PickerMessages.GeneralOptions?, result: PickerResult): Boolean {
        // A second pick while one waits is refused, leaving the first one in place.
        if (pendingResult != null) return false
        pendingResult = result
        return true
    }

    fun finishWithActiveError(result: PickerResult) {
        result.error(PickerMessages.FlutterError("already_active", "Image picker is already active"))
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != 2347) return
        val clip = data?.clipData
        val uris = when {
            // A cancelled pick or one with no data still answers, with an empty list.
            resultCode != Activity.RESULT_OK || data == null -> emptyList()
            // Several chosen items arrive as clip data, read in clip order; a single item arrives
            // as the intent's data URI.
            clip != null -> (0 until clip.itemCount).map { clip.getItemAt(it).uri.toString() }
            else -> listOfNotNull(data.data?.toString())
        }
        pendingResult?.success(uris)
        // Clearing lets the next pick start.
        pendingResult = null
    }
}

class ImagePickerPlugin : PickerMessages.PickerApi {

    private var delegate: PickerDelegate? = null

    fun attach(activity: Activity?) {
        delegate = activity?.let { PickerDelegate(it) }
    }

    fun currentDelegate() = delegate
}
