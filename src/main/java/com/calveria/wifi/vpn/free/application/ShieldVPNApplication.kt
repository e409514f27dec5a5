/*
 * Supplies the application-level setup for the base application: a one-time background run of the
 * logging runner and a lazily built AppConfig. initPlatform hands LoggerRunner.runAll() to an IO
 * thread and ignores its outcome. config builds its AppConfig from fixed literal values the first
 * time it is read and then keeps returning that same object.
 */
package com.calveria.wifi.vpn.free.application

import app.logging.stub.LoggerRunner
import com.valtavo.logic.core.application.LetsBaseApplication
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import app.ads.config.AdScene
import app.ads.config.AppConfig

class ShieldVPNApplication : LetsBaseApplication() {

    var appConfig: AppConfig? = null

    /**
     * LoggerRunner.runAll() runs inside the block passed to create, which then calls onNext(true) and onComplete().
     * Both handlers given to subscribe are empty, so nothing else sees the result or any Throwable.
     */
    override fun initPlatform() {
        // subscribeOn(Schedulers.io()) makes the create block, and so runAll(), execute on an IO
        // thread rather than the calling thread. Passing an error handler, even an empty one,
        // keeps RxJava from treating a thrown error as unhandled.
        Observable.create { emitter: ObservableEmitter<Boolean> ->
            LoggerRunner.runAll()
            emitter.onNext(true)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                { aBoolean: Boolean? -> },
                { throwable: Throwable? -> }
            )
    }

    override val config: AppConfig get() {
        // Only the first read finds null and builds the object; every later read returns the
        // cached instance. The field is public and mutable, so setting appConfig from outside
        // changes what config returns.
        if (appConfig == null) {
            appConfig = AppConfig(
                false,
                "dns.example",
                "203.0.113.1,203.0.113.2,203.0.113.3",
                "mode.example",
                "203.0.113.4,203.0.113.5,203.0.113.6",
                "other.example",
                "203.0.113.5,203.0.113.7,203.0.113.6",
                "{\"status\":0,\"error\":\"\",\"list\":[{\"hostname\":\"server1.example\",\"country\":\"tw\",\"status\":\"active\",\"created\":1623137657,\"updated\":1623172094,\"ip\":\"203.0.113.8\",\"status_flag\":1},{\"hostname\":\"server2.example\",\"country\":\"us\",\"status\":\"active\",\"created\":1626281486,\"updated\":1626281486,\"ip\":\"203.0.113.9\",\"status_flag\":1},{\"hostname\":\"server3.example\",\"country\":\"sg\",\"status\":\"active\",\"created\":1623137629,\"updated\":1623137629,\"ip\":\"203.0.113.10\",\"status_flag\":1},{\"hostname\":\"server4.example\",\"country\":\"hk\",\"status\":\"active\",\"created\":1623137605,\"updated\":1623137605,\"ip\":\"203.0.113.11\",\"status_flag\":1},{\"hostname\":\"server5.example\",\"country\":\"in\",\"status\":\"active\",\"created\":1623137578,\"updated\":1623137578,\"ip\":\"203.0.113.12\",\"status_flag\":1}],\"version\":\"1626781571\",\"gid\":\"17137352\",\"rid\":\"33894838\"}",
                true,
                "api10",
                AdScene.MAIN_BOOST,
                AdScene.LINK_EXTEND
            )
        }
        return appConfig!!
    }

}
