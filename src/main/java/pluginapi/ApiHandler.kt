/*
 * Opens a URL in a viewing activity with the given headers attached, answering whether any
 * activity took it.
 */
package pluginapi

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Browser

interface ApiMessages {

    interface HostApi

    class RequestOptions(@JvmField val headers: Map<String, String>)

    class RequestDetails
}

class ApiHandler(private val activity: Activity) : ApiMessages.HostApi {

    interface Listener

    fun handleRequest(url: String?, flag: Boolean?, options: ApiMessages.RequestOptions?, details: ApiMessages.RequestDetails?): Boolean {
        val headers = Bundle()
        // Each header becomes a string entry of the Browser.EXTRA_HEADERS bundle; null options
        // throws before any intent is built.
        for ((name, value) in options!!.headers) headers.putString(name, value)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra(Browser.EXTRA_HEADERS, headers)
        return try {
            activity.startActivity(intent)
            true
        } catch (exception: ActivityNotFoundException) {
            // No matching activity gives false instead of an error.
            false
        }
    }
}
