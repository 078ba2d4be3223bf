/*
 * Holds the u and v component arrays for one model run at one time. Identity depends only on
 * observation, model and time.
 */
package jp.co.weltalin.android.yjtop.domain.model.weather.wind

import java.util.Objects

class WindMesh(
    val observation: Long,
    val model: WindModel,
    val time: Long,
    val u: FloatArray,
    val v: FloatArray
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WindMesh

        // The u and v arrays are never compared, so meshes with the same three keys are equal even
        // if their data differ.
        if (observation != other.observation) return false
        if (model != other.model) return false
        if (time != other.time) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same three fields that equals compares, so equal meshes always get equal
        // hashes.
        return Objects.hash(observation, model, time)
    }
}
