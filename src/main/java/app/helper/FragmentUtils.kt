/*
 * Adds a fragment into a container view in a single committed transaction. Preconditions throws
 * NullPointerException if the manager or fragment is null. commit schedules the transaction, so
 * the fragment is not yet attached when the method returns.
 */
package app.helper

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.common.base.Preconditions

object FragmentUtils {
    fun addFragment(fragmentManager: FragmentManager,
                    fragment: Fragment,
                    fragmentFrameLayoutId: Int) {
        Preconditions.checkNotNull(fragmentManager)
        Preconditions.checkNotNull(fragment)

        var fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(fragmentFrameLayoutId, fragment)
        fragmentTransaction.commit()
    }
}
