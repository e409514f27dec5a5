/*
 * Reads network facts from system services through the application instance: the active network's
 * DNS servers as a cold Observable on the io scheduler, and the mobile operator code
 * synchronously.
 */
package app.helper

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.valtavo.logic.core.application.LetsBaseApplication
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

object NetworkUtils {
    /**
     * The DNS servers of the active network, read on an io thread; empty when there is no active
     * network or it names none.
     */
    fun readDnsServersAsync(): Observable<List<String>> {
        return Observable.fromCallable {
            val manager = LetsBaseApplication.instance
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = manager.activeNetwork
            // A network that vanished after activeNetwork was read gives null link properties,
            // which also ends as an empty list.
            val servers = if (network == null) null else manager.getLinkProperties(network)?.dnsServers
            servers?.mapNotNull { it.hostAddress } ?: emptyList()
        }.subscribeOn(Schedulers.io())
    }

    /**
     * The MCC+MNC of the registered network operator, null when unknown.
     */
    fun getDeviceNetworkOperator(): String? {
        val manager = LetsBaseApplication.instance
            .getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // An empty operator string is turned into null, so callers test only one case.
        return manager?.networkOperator?.takeIf { it.isNotEmpty() }
    }
}
