// Stand-in for Firebase Performance (com.google.firebase:firebase-perf, not served): hands out traces that
// measure nothing.
package com.google.firebase.perf

import com.google.firebase.perf.metrics.Trace

class FirebasePerformance private constructor() {

    fun newTrace(traceName: String): Trace = Trace(traceName)

    companion object {
        private val instance = FirebasePerformance()

        @JvmStatic
        fun getInstance(): FirebasePerformance = instance

        @JvmStatic
        fun startTrace(traceName: String): Trace = Trace(traceName).also { it.start() }
    }
}
