/*
 * Keeps the id-to-object table that web view messages share, with a closed switch, and the context
 * used to build web views. Web views here are WebView subclasses, and cookie removal results come
 * back as a one-element reply.
 */
package webview

import android.content.Context
import android.os.Build
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import common.MessageChannel

class InstanceManager {

    @JvmField val instancesById = HashMap<Long, Any>()
    @JvmField var closed = false

    /**
     * Throws IllegalStateException once closed is set.
     */
    fun ensureOpen() = check(!closed) { "The instance manager is closed" }

    fun getInstance(id: Long): Any? = instancesById[id]

    fun addInstance(instance: Any, id: Long) {
        // A repeated id replaces the earlier object.
        instancesById[id] = instance
    }
}

class ProxyRegistrar(@JvmField val context: Context) {

    @JvmField val instanceManager = InstanceManager()

    /**
     * Each read builds a new WebViewClient.
     */
    val defaultInstance: WebViewClient
        get() = WebViewClient()

    fun sdkIsAtLeast(version: Int) = Build.VERSION.SDK_INT >= version
}

interface WebViewHostApi {
    interface PlatformWebView {
        fun destroy()
    }
}

interface WebViewClientHost

class WebViewClientHostImpl(@JvmField val registrar: ProxyRegistrar) : WebViewClientHost

interface WebViewProxy

class WebViewProxyImpl(@JvmField val registrar: ProxyRegistrar) : WebViewProxy {

    /**
     * WebView's own destroy satisfies PlatformWebView, so removing an instance can destroy it.
     */
    open class WebViewHolder(impl: WebViewProxyImpl) : WebView(impl.registrar.context), WebViewHostApi.PlatformWebView

    class CompatWebViewHolder(impl: WebViewProxyImpl) : WebViewHolder(impl)
}

class WebChromeClientProxyApi {
    class WebChromeClientImpl : WebChromeClient() {
        @JvmField var enabledFlag = false
    }
}

interface CookieManagerHost {
    companion object {
        class CookieCallback(private val reply: MessageChannel.Reply) {
            /**
             * The reply is a one-element list, [true] for true.
             */
            operator fun invoke(removed: Boolean) = reply.reply(listOf(removed))
        }
    }
}

class CookieRemoveCallback(private val callback: CookieManagerHost.Companion.CookieCallback) : ValueCallback<Boolean> {
    override fun onReceiveValue(value: Boolean) = callback(value)
}
