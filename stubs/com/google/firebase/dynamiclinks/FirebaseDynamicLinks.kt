// Stand-in for the Firebase dynamic links service: reads the link from the intent's own data.
package com.google.firebase.dynamiclinks

import android.content.Intent
import tasks.TaskSource

object FirebaseDynamicLinks {

    fun getDynamicLink(intent: Intent): TaskSource<String?> {
        val task = TaskSource<String?>()
        val data = intent.data
        val link = data?.getQueryParameter("link")
        // No data means no link; data without a link is no dynamic link at all.
        if (data == null || link != null) {
            task.setResult(link)
        } else {
            task.setException(IllegalArgumentException("Not a dynamic link: $data"))
        }
        return task
    }
}
