/*
 * Pairs one SensorData record with p and d strings, which default to "haas_datalake" and "sensor"
 * unless given.
 */
package jp.co.weltalin.android.haas.location.model

data class DataLakeDataSet(
        val p: String = "haas_datalake",
        val d: String = "sensor",
        val data: SensorData
)
