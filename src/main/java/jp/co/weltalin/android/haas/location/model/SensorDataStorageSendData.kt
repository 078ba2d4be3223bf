/*
 * Bundles a list of DataLakeDataSet entries with one tk string.
 */
package jp.co.weltalin.android.haas.location.model

data class SensorDataStorageSendData(
        val r: List<DataLakeDataSet>,
        val tk: String
)
