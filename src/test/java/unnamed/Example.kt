package unnamed

import com.google.firebase.FirebaseApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The start: MainActivity launched with a link, then a few calls as the Dart side makes them.
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        // Apps must exist before core.initialize lists them.
        listOf("default", "analytics").forEach { FirebaseApp.initializeApp(it) }
        val activity = startActivity(view("https://probe.example/x")).get()
        // The launch url has no link parameter, so an error went out at start.
        println("link error: " + activity.dynamicLinks.channel!!.calls)
        println("toggle: " + activity.call("toggle", ToggleMessage(true)))
        println("core.initialize: " + activity.call("core.initialize"))
        println("webView.create: " + activity.call("webView.create", 1L))
        // Removes the web view just made under id 1.
        println("instance.remove: " + activity.call("instance.remove", 1L))
    }
}
