/*
 * Drives MainActivity through its channels the way the Dart side would, then checks the Android
 * side effects: window flags, app settings, started intents, stored web view objects, calls on web
 * callbacks and cached link errors.
 */
package unnamed

import android.app.Activity.RESULT_OK
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.provider.Browser
import android.provider.MediaStore.EXTRA_PICK_IMAGES_MAX
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.HttpAuthHandler
import android.webkit.PermissionRequest
import android.webkit.WebViewClient
import channels.StreamChannel
import com.google.firebase.FirebaseApp
import imagepicker.PickerMessages.GeneralOptions
import imagepicker.PickerMessages.SourceSpecification
import imagepicker.PickerMessages.SourceType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pluginapi.ApiMessages.RequestOptions
import webview.WebChromeClientProxyApi
import webview.WebViewProxyImpl

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * JUnit builds a new test instance per test, so each test gets its own activity.
     */
    private val controller = startActivity()
    private val activity = controller.get()
    private val shadow = shadowOf(activity)

    /**
     * The limit of 5 ends up as the picker's maximum.
     */
    private fun pick(multiple: Boolean, photo: Boolean) =
        activity.send("picker.pickMedia", SourceSpecification(SourceType.GALLERY), GeneralOptions(multiple, photo, 5))

    @Test
    fun toggleKeepsTheScreenOn() {
        // A handler with nothing to return replies [null].
        assertEquals(listOf(null), activity.call("toggle", ToggleMessage(true)))
        assertEquals(FLAG_KEEP_SCREEN_ON, activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON)
        assertEquals("NullPointerException", errorCode(activity.call("toggle", ToggleMessage(null))))
    }

    @Test
    fun registrySetsAndListsApps() {
        listOf("alpha", "beta", "gamma").forEach { FirebaseApp.initializeApp(it) }
        assertEquals(listOf(null), activity.call("app.setDataCollection", "beta", false))
        // No app is named delta, so setting it fails.
        assertEquals("IllegalStateException", errorCode(activity.call("app.setDataCollection", "delta", true)))
        val apps = listOf(listOf("alpha", true), listOf("beta", false), listOf("gamma", true))
        // Apps are listed in the order they were registered, each as its name and setting.
        assertEquals(listOf(apps), activity.call("core.initialize"))
    }

    @Test
    fun pickAnswersTheChosenItems() {
        val replies = pick(true, true)
        // Robolectric records the intent the pick started for a result.
        val started = shadow.nextStartedActivityForResult
        assertEquals(listOf(5, 2347), listOf(started.intent.getIntExtra(EXTRA_PICK_IMAGES_MAX, 0), started.requestCode))
        // The refusal answers right away, so poll needs no wait.
        assertEquals(listOf("already_active", "Image picker is already active", null), pick(false, true).poll())
        val clip = ClipData.newRawUri(null, Uri.parse("content://media/7"))
        clip.addItem(ClipData.Item(Uri.parse("content://media/9")))
        // Two URIs come back as clip data on an OK result.
        shadow.receiveResult(started.intent, RESULT_OK, Intent().apply { clipData = clip })
        assertEquals(listOf(listOf("content://media/7", "content://media/9")), replies.poll())
        pick(true, false)
        assertEquals("video/*", shadow.nextStartedActivityForResult.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!![0])
        activity.imagePicker.attach(null)
        // With no activity attached the pick fails with no_activity.
        assertEquals("no_activity", errorCode(pick(false, true).poll()))
    }

    @Test
    fun requestOpensTheUrlWithItsHeaders() {
        val options = RequestOptions(mapOf("X-A" to "1", "X-B" to "2"))
        val url = "https://docs.example/page"
        // The reply is [true] once an activity was started.
        assertEquals(listOf(true), activity.call("api.handleRequest", url, true, options, null))
        val intent = shadow.nextStartedActivity
        val headers = intent.getBundleExtra(Browser.EXTRA_HEADERS)!!
        assertEquals(listOf(Intent.ACTION_VIEW, url, "1", "2"),
            listOf(intent.action, intent.dataString, headers.getString("X-A"), headers.getString("X-B")))
        // Robolectric now throws ActivityNotFoundException for intents no activity resolves, so
        // the same request answers [false].
        shadowOf(activity.application).checkActivities(true)
        assertEquals(listOf(false), activity.call("api.handleRequest", url, true, options, null))
    }

    @Test
    fun webViewsAreCreatedScrolledAndRemoved() {
        // Each create replies [null] and stores its object under the id.
        listOf("webView.create" to 41L, "webView.create" to 42L, "webViewClient.create" to 43L)
            .forEach { (channel, id) -> assertEquals(listOf(null), activity.call(channel, id)) }
        val instances = activity.registrar.instanceManager.instancesById
        val view = instances[41L] as WebViewProxyImpl.WebViewHolder
        // The client stored is a plain WebViewClient.
        assertEquals(WebViewClient::class.java, instances[43L]!!.javaClass)
        activity.call("view.scrollBy", view, 15L, 25L)
        activity.call("view.scrollBy", view, 5L, -5L)
        // Scrolls add up: 15 + 5 = 20 across, 25 - 5 = 20 down.
        assertEquals(listOf(20, 20), listOf(view.scrollX, view.scrollY))
        activity.call("instance.remove", 41L)
        activity.call("instance.remove", 43L)
        // Removal destroys the web view and drops ids 41 and 43.
        assertEquals(listOf(true, setOf(42L)), listOf(shadowOf(view).wasDestroyCalled(), instances.keys))
        controller.destroy()
        // Destroying the activity closes the instance manager, so removal now fails and 42 stays.
        assertEquals("IllegalStateException", errorCode(activity.call("instance.remove", 42L)))
        assertEquals(setOf(42L), instances.keys)
    }

    @Test
    fun webCallbacksReachTheirAndroidObjects() {
        // The cookie store's callback gives the reply.
        assertEquals(listOf(true), activity.call("cookies.removeAll", CookieManager.getInstance()))
        val calls = ArrayList<Any?>()
        val geolocation = GeolocationPermissions.Callback { origin, allow, retain -> calls.addAll(listOf(origin, allow, retain)) }
        // The callback gets origin, allow and retain in that order.
        activity.call("geolocation.invoke", geolocation, "https://maps.example", true, true)
        val auth = object : HttpAuthHandler() { override fun proceed(u: String, p: String) { calls.addAll(listOf(u, p)) } }
        // proceed receives the user name and password.
        activity.call("httpAuth.proceed", auth, "ann", "secret")
        val request = object : PermissionRequest() {
            override fun getOrigin() = null
            override fun getResources() = null
            override fun grant(resources: Array<String>) { calls.addAll(resources) }
            override fun deny() {}
        }
        // Each listed resource is granted.
        activity.call("permission.grant", request, listOf("audio", "video"))
        val client = WebChromeClientProxyApi.WebChromeClientImpl()
        activity.call("chromeClient.setEnabled", client, true)
        calls.add(client.enabledFlag)
        // Calls are recorded in the order the channels were invoked.
        assertEquals(listOf("https://maps.example", true, true, "ann", "secret", "audio", "video", true), calls)
    }

    @Test
    fun linkErrorIsKeptUntilAChannelIsThere() {
        // This URL has no link parameter, so it fails as a dynamic link and the error goes out
        // once the channel is attached.
        val link = startActivity(view("https://probe.example/open?x=1"))
        val plugin = link.get().dynamicLinks
        val (method, details) = plugin.channel!!.calls.single()
        assertEquals(listOf("FirebaseDynamicLink#onLinkError", "unknown"), listOf(method, (details as Map<*, *>)["code"]))
        // Without a channel, the next error is kept instead of sent.
        plugin.channel = null
        link.newIntent(view("https://probe.example/open?x=2"))
        assertEquals("unknown", plugin.cachedError!!["code"])
        val channel = StreamChannel()
        // Attaching sends the kept error and clears it.
        plugin.attach(channel)
        // This URL carries a link parameter, so no error follows and the channel keeps its one
        // call.
        link.newIntent(view("https://probe.example/?link=https%3A%2F%2Fshop.example"))
        assertEquals(listOf(1, null), listOf(channel.calls.size, plugin.cachedError))
    }
}
