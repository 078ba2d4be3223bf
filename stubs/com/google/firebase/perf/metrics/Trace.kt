// Stand-in for Firebase Performance's trace (com.google.firebase:firebase-perf, not served): records nothing.
package com.google.firebase.perf.metrics

class Trace(val name: String) {
    fun start() = Unit

    fun stop() = Unit
}
