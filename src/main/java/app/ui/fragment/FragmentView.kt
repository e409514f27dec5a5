/*
 * Contract BaseFragment relies on: a root view and a bindView hook.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.View

interface FragmentView {

    val rootView: View?

    fun bindView(view: View, savedInstanceState: Bundle?)

}
