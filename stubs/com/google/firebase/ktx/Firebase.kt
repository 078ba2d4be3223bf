// Stand-in for the `Firebase` entry object of com.google.firebase:firebase-common-ktx (not on the class
// path): the receiver of the Crashlytics KTX stand-in's `Firebase.crashlytics`.
package com.google.firebase.ktx

object Firebase
