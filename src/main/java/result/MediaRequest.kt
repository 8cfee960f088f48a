/*
 * Request carrying an optional media type, unset until assigned.
 */
package result

import contract.PickMedia

class MediaRequest {
    @JvmField var mediaType: PickMedia.ImageAndVideo? = null
}
