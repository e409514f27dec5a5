// Stand-in for Firebase Performance's KTX extension (cloud service, none here): Firebase.performance is the FirebasePerformance instance.
package com.google.firebase.perf.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.FirebasePerformance

val Firebase.performance: FirebasePerformance
    get() = FirebasePerformance.getInstance()
