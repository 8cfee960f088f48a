/*
 * Helpers that launch MainActivity and send it messages, collecting replies.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import org.robolectric.Robolectric
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

// Plays the Dart side on MainActivity's messenger; pool replies come from another thread.
fun view(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

fun startActivity(intent: Intent = Intent()) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

/**
 * Each reply goes into the returned queue, whether it comes at once or later.
 */
fun MainActivity.send(channel: String, vararg args: Any?) =
    LinkedBlockingQueue<Any>().also { messenger.send(channel, arrayListOf(*args), it::put) }

/**
 * Null if no reply arrives within five seconds.
 */
fun MainActivity.call(channel: String, vararg args: Any?): Any? = send(channel, *args).poll(5, TimeUnit.SECONDS)

/**
 * For an error reply, index 0 is its code.
 */
fun errorCode(reply: Any?) = (reply as List<*>)[0]
