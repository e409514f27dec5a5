package com.valtavo.logic.core.push

import app.helper.logMessage
import com.google.firebase.messaging.FirebaseMessagingService
import com.valtavo.logic.core.application.LetsBaseApplication

/**
 * Stores the FCM registration token whenever it is refreshed.
 */
class FireBaseCloudMessageService : FirebaseMessagingService() {

    override fun onCreate() {
        super.onCreate()
        logMessage("FCM", "FCM onCreate")
    }

    /**
     * Called when a token is first issued and whenever it rotates. Each call overwrites
     * "userFcmToken", so only the latest token is kept.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        LetsBaseApplication.mmkv.encode("userFcmToken", token)
        logMessage("FCM", "FCM Token: $token")
    }
}
