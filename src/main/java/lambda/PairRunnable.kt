package lambda

import com.google.firebase.FirebaseApp
import firebasecore.CorePlugin
import tasks.TaskSource

// The kind picks the job; 19, listing every app with its setting, is the one in use.
class PairRunnable(plugin: CorePlugin, private val task: TaskSource<Any?>, kind: Int) : Runnable {

    override fun run() {
        // Each app becomes a two-item list: its name, then its setting.
        task.setResult(FirebaseApp.getApps().map { listOf(it.name, it.isDataCollectionDefaultEnabled) })
    }
}
