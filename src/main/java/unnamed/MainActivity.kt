/*
 * On create, attaches the picker, makes the web view registrar and binds each channel name to a
 * handler built from a target and a kind, then checks the launch intent for a dynamic link. Later
 * intents and activity results go to the link and picker plugins; destroy closes the instance
 * manager and detaches the picker.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import channels.StreamChannel
import common.MessageChannel
import dynamiclinks.DynamicLinksPlugin
import firebasecore.CorePlugin
import imagepicker.ImagePickerPlugin
import pluginapi.ApiHandler
import webview.ProxyRegistrar
import webview.WebViewClientHostImpl
import webview.WebViewProxyImpl

class MainActivity : Activity() {

    @JvmField val messenger = MessageChannel()
    @JvmField val imagePicker = ImagePickerPlugin()
    @JvmField val dynamicLinks = DynamicLinksPlugin()
    lateinit var registrar: ProxyRegistrar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        imagePicker.attach(this)
        registrar = ProxyRegistrar(this)
        val core = CorePlugin()
        // The messenger keeps one handler per name, so binding a name again would replace the
        // first.
        fun on(name: String, target: Any?, kind: Int) = messenger.setMessageHandler(name, ChannelMessageHandler(target, kind))
        on("toggle", ScreenToggle(this), 0)
        on("app.setDataCollection", core, 8)
        on("core.initialize", core, 9)
        on("picker.pickMedia", imagePicker, 11)
        on("api.handleRequest", ApiHandler(this), 12)
        on("instance.remove", registrar.instanceManager, 15)
        // A null target leaves the Android object to arrive inside the message, as the cookie
        // store does.
        on("cookies.removeAll", null, 16)
        on("webViewClient.create", WebViewClientHostImpl(registrar), 17)
        on("geolocation.invoke", null, 18)
        on("httpAuth.proceed", null, 19)
        on("permission.grant", null, 20)
        on("view.scrollBy", null, 21)
        on("chromeClient.setEnabled", null, 22)
        on("webView.create", WebViewProxyImpl(registrar), 10)
        // The launch intent may carry a link before any channel is there.
        dynamicLinks.onNewIntent(intent)
        dynamicLinks.attach(StreamChannel())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        dynamicLinks.onNewIntent(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        imagePicker.currentDelegate()?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // After this, instance removals answer with an IllegalStateException and leave the
        // instances as they were.
        registrar.instanceManager.closed = true
        imagePicker.attach(null)
        super.onDestroy()
    }
}
