package com.valtavo.logic.core.proxy

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.widget.Toast
import app.helper.LogFile
import app.helper.logMessage
import com.valtavo.logic.core.pages.StartVPNServiceActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Started-only service: onBind returns null, so it cannot be bound, and each onStartCommand starts
 * its own lifeLoop thread, which onDestroy ends.
 */
class TestProcessService : Service() {
    private val loops = ArrayList<Thread>()

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        logMessage(TAG,"TestProcessService life onCreate()")
    }
    override fun onDestroy() {
        super.onDestroy()
        logMessage(TAG,"TestProcessService life onDestroy()")
        loops.forEach { it.interrupt() }

        // onDestroy runs on the main thread, so a Toast can be shown here directly.
        Toast.makeText(this,"onDestroy",Toast.LENGTH_SHORT).show()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logMessage(TAG,"TestProcessService life onStartCommand()")


        loops += Thread(Runnable {
            lifeLoop(this)
        }).apply { start() }
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and starts another lifeLoop thread.
        return START_STICKY;
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        logMessage(TAG,"TestProcessService life onTaskRemoved()")
        super.onTaskRemoved(rootIntent)
    }

    companion object {
        private const val TAG = "TestProcessService"

        /**
         * Ticks every two seconds on the calling thread. The launch chain is built once per
         * thread, at the tenth tick, about twenty seconds after start.
         */
        fun lifeLoop(service : TestProcessService) {

            var i = 0
            while (true){
                i++


                try {
                    // An interrupt (the service's onDestroy) ends the loop.
                    Thread.sleep(2000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    return
                }

                logMessage(TAG,"TestProcessService life i=${i}")
                val TEST_ACTIVITY_LAUNCHER = 10
                if(i == TEST_ACTIVITY_LAUNCHER) {
                    Observable.create<Boolean> { ob: ObservableEmitter<Boolean> ->
                        emitTrue(ob)
                    }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe { aBoolean: Boolean ->
                            launchVpnActivity(
                                service,
                                aBoolean
                            )
                        }
                }
            }

        }


        private fun launchVpnActivity(service : TestProcessService, aBoolean: Boolean) {
            val intent: Intent = Intent(service, StartVPNServiceActivity::class.java)


            // NEW_TASK is required because startActivity is called from a Service context rather
            // than an Activity. EXCLUDE_FROM_RECENTS keeps the activity out of the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)

            // Verify that the intent will resolve to an activity
            if (intent.resolveActivity(service.packageManager) != null) {
                try {
                    service.startActivity(intent)
                } catch (e: Exception) {
                    LogFile.log("startActivity Unexpected Exception caught: $e")
                }
            }
        }

        fun emitTrue(ob: ObservableEmitter<Boolean>) {
            ob.onNext(true)
        }
    }
}
