/*
 * Lazily creates one shared SettingsCache and hands it out through getInstance, taking the class
 * lock only when the instance was read as null.
 */
package app.cache

class SettingsCache {
    companion object {
        private var instance: SettingsCache? = null
        fun getInstance(): SettingsCache {
            // The inner null check stops two threads that both saw null from creating two
            // instances.
            if (instance == null) {
                synchronized(SettingsCache::class.java) {
                    if (instance == null) {
                        instance = SettingsCache()
                    }
                }
            }
            return instance!!
        }
    }
}
