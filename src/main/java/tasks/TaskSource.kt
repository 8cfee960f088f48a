package tasks

fun interface FailureListener {
    fun onFailure(e: Exception)
}

// Completed once, from any thread; listeners run at completion, or at once when added later.
class TaskSource<T> {

    var result: T? = null
        private set
    var exception: Exception? = null
        private set
    // Null once complete.
    private var waiting: ArrayList<(TaskSource<T>) -> Unit>? = ArrayList()

    fun setResult(value: T) = complete { result = value }

    fun setException(e: Exception) = complete { exception = e }

    private fun complete(outcome: () -> Unit) =
        synchronized(this) { outcome(); waiting.also { waiting = null } }!!.forEach { it(this) }

    fun addOnCompleteListener(listener: (TaskSource<T>) -> Unit) {
        // A null from add means already complete, so the listener runs now, on the caller's
        // thread.
        if (synchronized(this) { waiting?.add(listener) } == null) listener(this)
    }

    fun addOnFailureListener(listener: FailureListener) = addOnCompleteListener { task ->
        task.exception?.let { listener.onFailure(it) }
    }
}
