/*
 * Asks for the dynamic link in each incoming intent, routes failures to a handler, and holds one
 * error until a channel is attached.
 */
package dynamiclinks

import android.content.Intent
import channels.StreamChannel
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import unnamed.ChannelMessageHandler

class DynamicLinksPlugin {

    @JvmField var channel: StreamChannel? = null
    @JvmField var cachedError: HashMap<String, Any>? = null

    fun onNewIntent(intent: Intent) {
        // Only failures get a listener; a link found or absent produces no message.
        FirebaseDynamicLinks.getDynamicLink(intent).addOnFailureListener(ChannelMessageHandler(this, 1))
    }

    fun attach(channel: StreamChannel) {
        this.channel = channel
        // An error kept while no channel was there goes out now.
        cachedError?.let { channel.invokeMethod("FirebaseDynamicLink#onLinkError", it, null) }
        cachedError = null
    }
}
