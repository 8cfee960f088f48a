/*
 * Sets or clears the window's keep-screen-on flag as each message asks.
 */
package unnamed

import android.app.Activity
import android.view.WindowManager

class ToggleMessage(@JvmField val enable: Boolean?)

interface ToggleHostApi {
    fun toggle(msg: ToggleMessage)
}

class ScreenToggle(private val activity: Activity) : ToggleHostApi {

    override fun toggle(msg: ToggleMessage) {
        // A null enable throws NullPointerException, which reaches the caller as an error reply.
        if (msg.enable!!) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
