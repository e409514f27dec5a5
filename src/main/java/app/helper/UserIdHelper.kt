/*
 * Passes the application's gid, in its toString form, to the AppsFlyer singleton as the customer
 * user id each time onUserIdReady runs.
 */
package app.helper

import com.appsflyer.AppsFlyerLib
import com.valtavo.logic.core.application.LetsBaseApplication

object UserIdHelper {
    /**
     * Called once a gid is stored. AppsFlyer holds its launch report until it gets a customer user
     * id (waitForCustomerUserId), so the gid is handed to it here.
     */
    fun onUserIdReady() {
        AppsFlyerLib.getInstance().setCustomerUserId(LetsBaseApplication.instance.gid.toString())
    }
}
