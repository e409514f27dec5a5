@file:JvmName("a_2")

package k.d.d.x.h

import com.google.firebase.perf.FirebasePerformance

/**
 * The JvmName annotation makes Java callers see this file's class as a_2. Each call returns FirebasePerformance.getInstance().
 */
fun k.d.d.v.a_2.a(): FirebasePerformance {
    return FirebasePerformance.getInstance()
}
