/*
 * bindLifecycle must run before addDisposable, because it registers this observer and creates the
 * CompositeDisposable that onDestroy later disposes.
 */
package com.valtavo.logic.core.pages.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable


/**
 * Collects disposables and disposes them all when the bound lifecycle is destroyed.
 */
class AutoDisposable : LifecycleObserver {
    lateinit var mCompositeDisposable: CompositeDisposable

    fun addDisposable(disposable: Disposable) {
        // Adding before binding throws instead of silently dropping the disposable.
        if (!::mCompositeDisposable.isInitialized) {
            throw UninitializedPropertyAccessException("must bind AutoDisposable to a Lifecycle first")
        }
        mCompositeDisposable.add(disposable)
    }

    fun bindLifecycle(lifecycle: Lifecycle) {
        // Repeated binds are ignored, so only the first lifecycle is observed.
        if (!::mCompositeDisposable.isInitialized) {
            lifecycle.addObserver(this)
            mCompositeDisposable = CompositeDisposable()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Disposes every added item. Under RxJava rules, anything added after this point is
        // disposed immediately.
        mCompositeDisposable.dispose()
    }

}
