/*
 * Bundles a Bp value, a list of LocationData entries and one tk string.
 */
package jp.co.weltalin.android.haas.location.model

data class SecureSendData(
        val bp: Bp,
        val r: List<LocationData>,
        val tk: String
)
