package app.cache

class InstanceHolder {
    companion object {
        private var instance: InstanceHolder? = null
        fun getInstance(): InstanceHolder {
            // The inner null check stops two threads that both saw null from creating two
            // instances.
            if (instance == null) {
                synchronized(InstanceHolder::class.java) {
                    if (instance == null) {
                        instance = InstanceHolder()
                    }
                }
            }
            return instance!!
        }
    }
}
