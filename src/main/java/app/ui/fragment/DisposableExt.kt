/*
 * Adds an Rx Disposable to an AutoDisposable holder and returns it.
 */
package app.ui.fragment

import com.valtavo.logic.core.pages.base.AutoDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Returns the receiver so calls can chain; a null disposable registers nothing.
 */
fun Disposable.addToDisposable(disposable: AutoDisposable?): Disposable {
    disposable?.addDisposable(this)
    return this
}

/**
 * Its JVM name differs because the extension above takes the same two parameters as a static
 * method.
 */
@JvmName("addToDisposable2")
fun addToDisposable(d: Disposable, disposable: AutoDisposable?) = d.addToDisposable(disposable)
