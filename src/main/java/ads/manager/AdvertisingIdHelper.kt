/*
 * Obtains the device advertising ID. It first binds directly to the Google Play services
 * advertising ID service and issues a raw binder call; if anything there throws, it asks
 * AdvertisingIdClient instead. AdIdServiceConnection hands the connected binder to the waiting
 * thread through a one-slot queue, and AdIdServiceProxy performs the transaction on that binder.
 * createAdIdObservable runs the whole fallback chain on the RxJava io scheduler, because the
 * direct path blocks while it waits for the binder.
 */
package ads.manager

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import android.os.Parcel
import android.os.RemoteException
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.valtavo.logic.core.application.LetsBaseApplication
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.LinkedBlockingQueue

object AdvertisingIdHelper {

    /**
     * Bridges the asynchronous onServiceConnected callback to the thread that is waiting. Each
     * instance supports exactly one takeBinder call.
     */
    class AdIdServiceConnection : ServiceConnection {

        var bindingUsed = false
        /**
         * Capacity 1: it holds the single binder delivered by onServiceConnected until takeBinder
         * removes it.
         */
        val binderQueue = LinkedBlockingQueue<IBinder>(1)

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            try {
                binderQueue.put(service)
            } catch (exception: InterruptedException) {
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }

        /**
         * Blocks until the service connects, and a second call fails the check with
         * IllegalStateException. It must not run on the main thread, because the connection
         * callback that fills the queue is delivered there.
         */
        @Throws(InterruptedException::class)
        fun takeBinder(): IBinder {
            check(!bindingUsed)
            bindingUsed = true

            return binderQueue.take()
        }
    }

    /**
     * Minimal client for the advertising ID service binder, writing and reading its parcels by
     * hand.
     */
    class AdIdServiceProxy(val binder: IBinder) : IInterface {

        override fun asBinder(): IBinder {
            return binder
        }

        @Throws(RemoteException::class)
        fun requestAdvertisingId(): String {

            val dataIn = Parcel.obtain()
            val dataOut = Parcel.obtain()

            try {
                dataIn.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                // Flag 0 is not FLAG_ONEWAY, so this call blocks until the reply parcel has been
                // filled.
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, dataIn, dataOut, 0)
                // Rethrows any exception the service wrote into the reply before the string is
                // read.
                dataOut.readException()

                return dataOut.readString()

            } finally {
                // Both parcels come from the Parcel pool and are returned here on every path,
                // including a failed transaction.
                dataOut.recycle()
                dataIn.recycle()
            }
        }
    }

    fun fetchAdIdFromService(context: Context): String {

        // On the main thread it returns this message text in place of an ID and binds nothing.
        // Blocking there would wait on a callback that the same thread has to deliver.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            return "Cannot call in the main thread, You must call in the other thread"
        }

        // Throws NameNotFoundException when the Play Store package is absent, which sends the
        // caller to the Play services fallback; the returned info is not used.
        context.packageManager.getPackageInfo("com.android.vending", 0)
        val adIdServiceConnection = AdIdServiceConnection()
        val intent = Intent("com.google.android.gms.ads.identifier.service.START")
        intent.setPackage("com.google.android.gms")

        // If binding fails, this throws so that the Play services client is tried; nothing needs unbinding.
        if (!context.bindService(intent, adIdServiceConnection, Context.BIND_AUTO_CREATE)) {
            throw IllegalStateException("advertising id service bind failed")
        }

        return try {

            // unbindService in finally releases the connection whether the binder wait and the
            // transaction succeed or throw.
            AdIdServiceProxy(adIdServiceConnection.takeBinder()).requestAdvertisingId()

        } finally {
            context.unbindService(adIdServiceConnection)
        }
    }

    fun fetchAdIdFromPlayServices(): String {
        // The !! throws NullPointerException when the client reports no ID, and
        // fetchAdIdWithFallback turns that into onError.
        return AdvertisingIdClient.getAdvertisingIdInfo(LetsBaseApplication.INSTANCE).id!!
    }

    fun createAdIdObservable(): Observable<String> {

        // Each subscription repeats the lookup on an io thread, then either emits one ID and
        // completes or errors; the doOn hooks call empty handlers.
        return Observable.create(::fetchAdIdWithFallback)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe(::consumeAdIdEvent)
            .doOnNext(::consumeAdId)
            .doOnError(::consumeAdIdError)

    }

    /**
     * Any exception from the direct service path starts the AdvertisingIdClient attempt; only a
     * failure there reaches onError.
     */
    fun fetchAdIdWithFallback(emitter: ObservableEmitter<String>) {
        try {
            emitter.onNext(fetchAdIdFromService(LetsBaseApplication.INSTANCE))
            emitter.onComplete()
        } catch (exception: Exception) {
            try {
                emitter.onNext(fetchAdIdFromPlayServices())
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }

    fun consumeAdIdEvent(event: Disposable) {
    }

    fun consumeAdId(adId: String) {
    }

    fun consumeAdIdError(error: Throwable) {
    }
}
