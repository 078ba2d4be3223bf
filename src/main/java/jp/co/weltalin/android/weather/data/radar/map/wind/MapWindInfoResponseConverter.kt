/*
 * Converts a wind info response into WindInfo. It first builds grid properties for each feature,
 * keyed by model, so a later feature with the same model replaces an earlier one. MSM grids are
 * copied as they are; every other model is trimmed to latitudes within ±85° and given a longitude
 * span of -180 to 180. MSM and GSM must both be present, with equal base times and equal first
 * valid times, and the base time must appear in MSM's time list.
 */
package jp.co.weltalin.android.weather.data.radar.map.wind

import jp.co.weltalin.android.weather.core.common.time.DateTimeParser
import jp.co.weltalin.android.weather.core.radar.map.wind.WindModel
import jp.co.weltalin.android.weather.core.radar.map.wind.WindInfo

fun MapWindInfoResponse.toMapWindInfo(): WindInfo {
    val dateTimeParser = DateTimeParser.instance()
    val data = HashMap<WindModel, ModelData>()
    features.forEach { feature: MapWindInfoResponse.Feature ->
        val model = WindModel.fromValue(feature.model)
        // timeList.first() and last() below throw if dateList is empty.
        val timeList = feature.dateList.map { tmpTime ->
            dateTimeParser.parse(tmpTime)
        }
        // Only MSM keeps its grid bounds; every other model, including GSM, takes the trimming
        // branch.
        val updateLatPoints = model == WindModel.MSM
        val topSpaceIndexCount: Int
        val bottomSpaceIndexCount: Int
        val updateStartLat: Double
        val updateEndLat: Double
        val updateLatCount: Int
        val updateStartLon: Double
        val updateEndLon: Double
        val updateLonCount: Int
        if (updateLatPoints) {
            topSpaceIndexCount = 0
            bottomSpaceIndexCount = 0
            updateStartLat = feature.minLat
            updateEndLat = feature.maxLat
            updateLatCount = feature.latPoints
            updateStartLon = feature.minLon
            updateEndLon = feature.maxLon
            updateLonCount = feature.lonPoints
        } else {
            // GSMは緯度±85度の範囲に切り詰め、経度は-180〜180度に広げる
            topSpaceIndexCount = ((feature.maxLat - 85.0) / feature.latDiff).toInt()
            // Example: maxLat 90, minLat -90 and latDiff 0.5 give top = bottom = 10, startLat -85,
            // endLat 85 and latCount = latPoints - 20. toInt truncates toward zero.
            bottomSpaceIndexCount = ((-85.0 - feature.minLat) / feature.latDiff).toInt()
            updateStartLat = feature.minLat + bottomSpaceIndexCount * feature.latDiff
            updateEndLat = feature.maxLat - topSpaceIndexCount * feature.latDiff
            updateLatCount = feature.latPoints - topSpaceIndexCount - bottomSpaceIndexCount

            // 720 points at a 0.5° step span 0 to 359.5; shifted to run from -180 to 180 with both
            // ends included, that is 721 points.
            updateLonCount = feature.lonPoints + 1
            // 経度の前提条件の検証（呼び出されない）
            val validateLongitude = {
                require(feature.minLon == 0.0) { "minLon is not 0 : ${feature.minLon}" }
                require(feature.maxLon + feature.lonDiff == 360.0) { "maxLon + lonDiff is not 360" }
                require(feature.lonPoints % 2 == 0) { "lonPoints is not even" }
            }
            updateStartLon = -180.0
            updateEndLon = 180.0
        }

        // The observation time is parsed into both the properties and the ModelData.
        data[model] = ModelData(
            properties = WindInfo.ModelProperties(
                model = model,
                baseTime = dateTimeParser.parse(feature.baseDate),
                startLat = updateStartLat,
                endLat = updateEndLat,
                startLon = updateStartLon,
                endLon = updateEndLon,
                latStep = feature.latDiff,
                lonStep = feature.lonDiff,
                latPoints = updateLatCount,
                lonPoints = updateLonCount,
                minVectorValue = feature.minVectorValue,
                maxVectorValue = feature.maxVectorValue,
                firstValidTime = timeList.first(),
                lastValidTime = timeList.last(),
                topSpaceIndexCount = topSpaceIndexCount,
                bottomSpaceIndexCount = bottomSpaceIndexCount,
                validTime = dateTimeParser.parse(feature.observation),
            ),
            validTime = dateTimeParser.parse(feature.observation),
            timeList = timeList,
        )
    }

    // If either model is missing, an IllegalArgumentException is thrown, so the response must
    // carry both.
    val msm = data[WindModel.MSM] ?: throw IllegalArgumentException("not found msm info")
    val gsm = data[WindModel.GSM] ?: throw IllegalArgumentException("not found gsm info")

    // baseTimeが異なる場合はありえない
    require(msm.baseTime == gsm.baseTime) { "baseTime is not same" }
    val baseTime = msm.baseTime

    // MSMのfirstValidTimeは、GSMのfirstValidTimeと同じ
    require(msm.timeList.first() == gsm.timeList.first()) { "dateList is not same" }
    // The combined time list is MSM's; GSM's list only has to start at the same time.
    val timeList = msm.timeList

    // The parsed base time must equal one of MSM's valid times; for example, the index is 0 when
    // it equals the first one.
    val baseTimeIndex = timeList.indexOf(baseTime)
    require(baseTimeIndex >= 0) { "baseTime is not in timeList" }

    // Both models' properties are kept so callers can use either grid against the shared time
    // list.
    return WindInfo(
        baseTime = baseTime,
        baseTimeIndex = baseTimeIndex,
        timeList = timeList,
        msm = msm.properties,
        gsm = gsm.properties,
    )
}
