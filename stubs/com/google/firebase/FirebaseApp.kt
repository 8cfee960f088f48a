// Stand-in for the Firebase app registry: named apps, each with its data collection setting.
package com.google.firebase

class FirebaseApp private constructor(@JvmField val name: String) {

    var isDataCollectionDefaultEnabled = true

    companion object {
        // Synchronized: the shared thread pool reads the registry too.
        private val apps = LinkedHashMap<String, FirebaseApp>()

        @Synchronized
        fun initializeApp(name: String): FirebaseApp = apps.getOrPut(name) { FirebaseApp(name) }

        @Synchronized
        fun getInstance(name: String?): FirebaseApp =
            apps[name] ?: throw IllegalStateException("No app named $name")

        @Synchronized
        fun getApps(): List<FirebaseApp> = ArrayList(apps.values)
    }
}
