/*
 * Adapts a plain Kotlin function to the Play services success-listener interface, passing each
 * result straight through.
 */
package jp.co.weltalin.android.weather.data.geolocation

import com.google.android.gms.tasks.OnSuccessListener

internal class FunctionSuccessListener<T>(private val function: (T) -> Unit) : OnSuccessListener<T> {
    override fun onSuccess(result: T) {
        function(result)
    }
}
