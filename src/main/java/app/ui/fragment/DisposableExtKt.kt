package app.ui.fragment

import com.valtavo.logic.core.pages.base.AutoDisposable
import l.b.a.c.c

/**
 * Returns the receiver so calls can chain; a null disposable registers nothing.
 */
fun c.addToDisposable(disposable: AutoDisposable?): c {
    disposable?.addDisposable(this)
    return this
}
