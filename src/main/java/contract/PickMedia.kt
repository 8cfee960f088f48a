/*
 * Builds the system photo-picker intent for images and videos, and a subclass that also caps how
 * many items may be picked.
 */
package contract

import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import result.MediaRequest

open class PickMedia {

    class ImageAndVideo {
        companion object {
            @JvmField val instance = ImageAndVideo()
        }
    }

    // Images and videos alike, so the intent names no type.
    open fun createIntent(context: Context, input: MediaRequest) = Intent(MediaStore.ACTION_PICK_IMAGES)
}

class PickMultipleMedia(private val maxItems: Int) : PickMedia() {

    /**
     * The cap goes in EXTRA_PICK_IMAGES_MAX on the parent's intent.
     */
    override fun createIntent(context: Context, input: MediaRequest): Intent =
        super.createIntent(context, input).putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxItems)
}
