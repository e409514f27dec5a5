package app.helper

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import k.d.c.a.j_2

object FragmentUtils {
    fun addFragment(fragmentManager: FragmentManager,
                    fragment: Fragment,
                    fragmentFrameLayoutId: Int) {
        j_2.h(fragmentManager)
        j_2.h(fragment)

        var fragmentTransaction = fragmentManager.m()
        fragmentTransaction.b(fragmentFrameLayoutId, fragment)
        fragmentTransaction.j()
    }
}
