package jp.co.weltalin.android.weather.data.network.moshi

import com.squareup.moshi.JsonQualifier

/**
 * 値が配列で返された場合はデータなしとみなす属性を示す。
 */
@JsonQualifier
@Target(AnnotationTarget.FIELD)
annotation class AssumeNoDataIfArray
