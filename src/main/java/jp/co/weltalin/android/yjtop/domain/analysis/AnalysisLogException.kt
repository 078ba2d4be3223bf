package jp.co.weltalin.android.yjtop.domain.analysis

/**
 * An error reported for analysis under its numeric [code] (which names where it happened), with the cause
 * and optional parameters.
 */
class AnalysisLogException @JvmOverloads constructor(
    val code: Int,
    cause: Throwable,
    val params: Map<String, String> = emptyMap()
) : Exception("code=$code" + if (params.isEmpty()) "" else " $params", cause)
