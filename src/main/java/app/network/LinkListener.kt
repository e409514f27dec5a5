package app.network

/**
 * Callbacks for the VPN link's states; starting and stopping get the state's time step.
 */
interface LinkListener {
    fun onDisconnected()
    fun onStopping(timeStep: Int)
    fun onConnected()
    fun onStarting(timeStep: Int)
}
