/*
 * Represents one cell of Japan's standard regional mesh as a numeric code whose length fixes its
 * level, from 1 to 6, and converts between codes and latitude/longitude. getCode encodes a point
 * by working down level by level: each digit is the quotient of the remaining offset by that
 * level's side, and the remainder feeds the next level. The code constructor validates digits,
 * length and first-cell range before an instance exists. The center is rebuilt by summing
 * per-level south-west offsets decoded from the code. Children are made by appending suffix
 * digits, and parents by re-encoding the center at a coarser level.
 */
package jp.co.weltalin.storevisit.mesh

import java.util.ArrayList

import jp.co.weltalin.storevisit.mesh.entity.SvPoint
import jp.co.weltalin.storevisit.mesh.exceptions.IllegalMeshLevelException

/**
 * Instances hold only the code string; level, center and children are all derived from it on
 * demand.
 */
class SvJapanMesh : SvHierarchicalMesh {
    /**
     * 日本地域における標準地域メッシュコード
     * 標準地域メッシュ・システム(JIS X 0410)
     */
    override val code: String

    /**
     * Constructor
     * @param location 緯度経度
     * @param level 地域メッシュ階層レベル。1は第一次地域区画、以降、第n次地域区画のnに相当する
     */
    constructor(location: SvPoint, level: Int) : this(getCode(location, level))

    /**
     * Constructor
     * @param code 日本地域における標準地域メッシュコード
     */
    constructor(code: String) {
        // code must be assigned before the checks, because each check reads it.
        this.code = code
        // The digit check runs first so the toInt calls in isWithinJapanMeshRange cannot throw
        // NumberFormatException.
        if (!isNumeric()) {
            throw IllegalArgumentException("不正なメッシュコード: 数字ではない文字が含まれています。")
        }
        // The level check accepts only lengths 4, 6, 8, 9, 10 or 11, so the range check after it
        // can always take substring(0, 4).
        if (!isWithinSupportedLevel()) {
            throw IllegalArgumentException("不正なメッシュコード: サポート外のメッシュレベルです。")
        }
        if (!isWithinJapanMeshRange()) {
            throw IllegalArgumentException("不正なメッシュコード: 日本地域メッシュコードの範囲外です。")
        }
    }

    /**
     * 中心点
     * 南西端の座標に一辺の長さの半分を加えて求める
     */
    override val center: SvPoint
        get() {
            // Half the side length of this level, in seconds. Levels outside 1..6 cannot come from
            // a constructed instance, but the else branch keeps both vals definitely assigned.
            val sideLongitudeInSecond: Double
            val sideLatitudeInSecond: Double
            when (level) {
                LEVEL_ONE -> {
                    sideLongitudeInSecond = SIDE_LENGTH_LON_LEVEL_ONE / 2
                    sideLatitudeInSecond = SIDE_LENGTH_LAT_LEVEL_ONE / 2
                }
                LEVEL_TWO -> {
                    sideLongitudeInSecond = SIDE_LENGTH_LON_LEVEL_TWO / 2
                    sideLatitudeInSecond = SIDE_LENGTH_LAT_LEVEL_TWO / 2
                }
                LEVEL_THREE -> {
                    sideLongitudeInSecond = SIDE_LENGTH_LON_LEVEL_THREE / 2
                    sideLatitudeInSecond = SIDE_LENGTH_LAT_LEVEL_THREE / 2
                }
                LEVEL_FOUR -> {
                    sideLongitudeInSecond = SIDE_LENGTH_LON_LEVEL_FOUR / 2
                    sideLatitudeInSecond = SIDE_LENGTH_LAT_LEVEL_FOUR / 2
                }
                LEVEL_FIVE -> {
                    sideLongitudeInSecond = SIDE_LENGTH_LON_LEVEL_FIVE / 2
                    sideLatitudeInSecond = SIDE_LENGTH_LAT_LEVEL_FIVE / 2
                }
                LEVEL_SIX -> {
                    sideLongitudeInSecond = SIDE_LENGTH_LON_LEVEL_SIX / 2
                    sideLatitudeInSecond = SIDE_LENGTH_LAT_LEVEL_SIX / 2
                }
                else -> throw IllegalMeshLevelException("メッシュレベルは${MIN_SUPPORTED_LEVEL}以上, ${MAX_SUPPORTED_LEVEL}以下である必要があります。" +
                        "実際のレベルは${level}です。")
            }
            // Adds the absolute level-1 corner to each finer level's offset inside its parent and
            // stops at this mesh's level. It then adds the half side and converts seconds to
            // degrees. For "5339": 53 × 2400 + 1200 = 128400 s, about 35.667 degrees latitude; (39
            // + 100) × 3600 + 1800 = 502200 s, 139.5 degrees longitude.
            var latitude = 0.0
            var longitude = 0.0
            for (i in MIN_SUPPORTED_LEVEL until MAX_SUPPORTED_LEVEL+1) {
                val sw = getSouthWestCoordinate(i, code)
                latitude += sw.lat
                longitude += sw.lon
                if (i == level) {
                    latitude += sideLatitudeInSecond
                    longitude += sideLongitudeInSecond
                    longitude /= SECONDS_PER_DEGREE
                    latitude /= SECONDS_PER_DEGREE
                    return SvPoint(latitude, longitude)
                }
            }
            // Reachable only for a level outside 1..6, which the when above already rejects.
            throw IllegalStateException("メッシュの中心点を取得出来ません")
        }

    /**
     * 子メッシュ
     */
    override fun getChildren(): List<SvMesh> {
        val children = ArrayList<SvMesh>()
        val length: Int
        val getNewChildCode: (counter: Int) -> String
        // Each branch fixes the child count and a function mapping index i to a code suffix. Level
        // 1 splits 8 × 8 into row digit i / 8 and column digit i % 8 (i = 13 gives "15"). Level 2
        // splits 10 × 10 the same way. Levels 3 to 5 split into four quadrants suffixed 1 to 4.
        when (this.level) {
            LEVEL_ONE -> {
                length = SEGMENT_COUNT_LEVEL_ONE * SEGMENT_COUNT_LEVEL_ONE
                getNewChildCode = {
                    this.code + (it / 8).toString() + (it % 8).toString()
                }
            }
            LEVEL_TWO -> {
                length = SEGMENT_COUNT_LEVEL_TWO * SEGMENT_COUNT_LEVEL_TWO
                getNewChildCode = {
                    this.code + (it / 10).toString() + (it % 10).toString()
                }
            }
            LEVEL_THREE -> {
                length = SEGMENT_COUNT_LEVEL_THREE
                getNewChildCode = {
                    this.code + (it + 1).toString()
                }
            }
            LEVEL_FOUR -> {
                length = SEGMENT_COUNT_LEVEL_FOUR
                getNewChildCode = {
                    this.code + (it + 1).toString()
                }
            }
            LEVEL_FIVE -> {
                length = SEGMENT_COUNT_LEVEL_FIVE
                getNewChildCode = {
                    this.code + (it + 1).toString()
                }
            }
            // Level 6 is the finest level handled, so it has no children.
            MAX_SUPPORTED_LEVEL -> throw IllegalMeshLevelException(
                "メッシュレベル${MAX_SUPPORTED_LEVEL}でのgetChildren()はサポートされていません。")
            else -> throw IllegalMeshLevelException(
                "メッシュレベルは${MIN_SUPPORTED_LEVEL}以上, ${MAX_SUPPORTED_LEVEL}以下である必要があります。" +
                        "実際のレベルは${this.level}です。")
        }
        children.ensureCapacity(length)
        for (i in 0 until length) {
            // Each child goes through the code constructor, so its digits, length and range are
            // checked again.
            children.add(SvJapanMesh(getNewChildCode(i)))
        }
        return children
    }

    /**
     * 地域メッシュ階層レベル。1が第1次地域区画に相当
     */
    override val level: Int
        get() {
            // Level comes from code length alone. Levels 1 to 3 add two digits each (4, 6, 8), and
            // levels 4 to 6 add one digit each (9, 10, 11). Any other length maps to
            // INVALID_LEVEL, which the constructor rejects.
            return when (this.code.length) {
                4 -> LEVEL_ONE
                6 -> LEVEL_TWO
                8 -> LEVEL_THREE
                9 -> LEVEL_FOUR
                10 -> LEVEL_FIVE
                11 -> LEVEL_SIX
                else -> INVALID_LEVEL
            }
        }

    /**
     * 指定したレベルの親メッシュ
     * @param targetLevel 親の地域メッシュ階層レベル。1は第一次地域区画、以降、第n次地域区画のnに相当する
     * @return 指定レベルの親メッシュ
     */
    override fun getParent(targetLevel: Int): SvMesh {
        // targetLevel must lie in 1..6 and be strictly coarser than this mesh, so a level-1 mesh
        // has no valid target.
        if (targetLevel !in MIN_SUPPORTED_LEVEL until MAX_SUPPORTED_LEVEL+1) {
            throw IllegalArgumentException("メッシュレベルは${MIN_SUPPORTED_LEVEL}以上, ${MAX_SUPPORTED_LEVEL}以下である必要があります。" +
                    "実際のレベルは${targetLevel}です。")
        }
        if (targetLevel >= this.level) {
            throw IllegalArgumentException("メッシュレベルは、現在のレベル${this.level}未満である必要があります。" +
                    "実際のレベルは${targetLevel}です。")
        }
        // The parent comes from encoding this mesh's cached center at targetLevel through the
        // point constructor, not from cutting the code string.
        return SvJapanMesh(centerPoint, targetLevel)
    }

    private fun isNumeric(): Boolean {
        for (c in code) {
            if (!c.isDigit()) {
                return false
            }
        }
        // An empty code passes this loop and is then rejected by the level check.
        return true
    }

    private fun isWithinSupportedLevel(): Boolean {
        return (level != INVALID_LEVEL)
    }

    private fun isWithinJapanMeshRange(): Boolean {
        // 先頭2桁は緯度を1.5倍した値、続く2桁は経度から100を引いた値
        val zu = code.substring(0, 2).toInt()
        val gen = code.substring(2, 4).toInt()
        // Example: "5339" gives zu 53 and gen 39, both inside the accepted ranges.
        return (30 <= zu && zu < 69
                && 22 <= gen && gen < 54)
    }

    /**
     * メッシュの最南西座標を取得する
     */
    private fun getSouthWestCoordinate(level: Int, meshCode: String): SvPoint {
        // 第1次地域区画
        if (level == LEVEL_ONE) {
            // Only level 1 returns an absolute corner in seconds; levels 2 to 6 return offsets
            // from the corner of the enclosing cell, and center adds them up. At level 1, latitude
            // is the first two digits times 2400 s, and longitude is the next two digits plus 100,
            // as degrees times 3600.
            val latitude = meshCode.substring(0,2).toDouble() * SIDE_LENGTH_LAT_LEVEL_ONE
            val longitude = (meshCode.substring(2, 4).toDouble() + 100) * SECONDS_PER_DEGREE
            return SvPoint(latitude, longitude)
        }
        // 第2次地域区画
        if (level == LEVEL_TWO) {
            // Digit 5 counts 300 s latitude rows and digit 6 counts 450 s longitude columns. For
            // "533956" this adds 1500 s and 2700 s.
            val latitude = meshCode.substring(4, 5).toDouble() * SIDE_LENGTH_LAT_LEVEL_TWO
            val longitude = meshCode.substring(5, 6).toDouble() * SIDE_LENGTH_LON_LEVEL_TWO
            return SvPoint(latitude, longitude)
        }
        // 第3次地域区画
        if (level == LEVEL_THREE) {
            // Digits 7 and 8 index tenths of the level-2 cell, 30 s by 45 s each.
            val latitude = meshCode.substring(6, 7).toDouble() * SIDE_LENGTH_LAT_LEVEL_THREE
            val longitude = meshCode.substring(7, 8).toDouble() * SIDE_LENGTH_LON_LEVEL_THREE
            return SvPoint(latitude, longitude)
        }
        // 第4次地域区画
        if (level == LEVEL_FOUR) {
            // 上位の区画を南北・東西にそれぞれ2等分する
            val latitude = if (isSouth(meshCode[8])) 0.0 else SIDE_LENGTH_LAT_LEVEL_FOUR
            // Levels 4 to 6 each read one quadrant digit. Digits 1 and 2 add no latitude, and 3
            // and 4 add half the parent side; digits 1 and 3 add no longitude, and 2 and 4 add
            // half. At level 4, digit 4 adds 15 s and 22.5 s.
            val longitude = if (isWest(meshCode[8])) 0.0 else SIDE_LENGTH_LON_LEVEL_FOUR
            return SvPoint(latitude, longitude)
        }
        // 第5次地域区画
        if (level == LEVEL_FIVE) {
            val latitude = if (isSouth(meshCode[9])) 0.0 else SIDE_LENGTH_LAT_LEVEL_FIVE
            val longitude = if (isWest(meshCode[9])) 0.0 else SIDE_LENGTH_LON_LEVEL_FIVE
            return SvPoint(latitude, longitude)
        }
        // 第6次地域区画
        if (level == LEVEL_SIX) {
            val latitude = if (isSouth(meshCode[10])) 0.0 else SIDE_LENGTH_LAT_LEVEL_SIX
            val longitude = if (isWest(meshCode[10])) 0.0 else SIDE_LENGTH_LON_LEVEL_SIX
            return SvPoint(latitude, longitude)
        }
        // center only passes levels 1..6, so it never reaches this throw.
        throw IllegalMeshLevelException("メッシュレベルは${MIN_SUPPORTED_LEVEL}以上, ${MAX_SUPPORTED_LEVEL}以下である必要があります。" +
                "実際のレベルは${level}です。")
    }

    /**
     * 南側の区画か
     */
    private fun isSouth(meshCell: Char): Boolean {
        // Matches getCode, where the latitude half contributes 0 for quadrant digits 1 and 2.
        return meshCell == '1' || meshCell == '2'
    }

    /**
     * 西側の区画か
     */
    private fun isWest(meshCell: Char): Boolean {
        // Matches getCode, where the longitude half contributes 0 for quadrant digits 1 and 3.
        return meshCell == '1' || meshCell == '3'
    }

    /**
     * Side lengths are seconds of arc, latitude by longitude. Level 1 is 2400 by 3600, level 2 is
     * 300 by 450, and level 3 is a tenth of that, 30 by 45. Each later level halves the previous
     * one, down to 3.75 by 5.625 at level 6. The SEGMENT_COUNT values set how many children
     * getChildren creates.
     */
    companion object {
        /** 1度あたり秒 */
        private const val SECONDS_PER_DEGREE = 3600
        /** 1分あたり秒 */
        private const val SECONDS_PER_MINUTE = 60
        /** 1度あたり分 */
        private const val MINUTES_PER_DEGREE = 60
        /** サポート外のレベル */
        private const val INVALID_LEVEL = -1
        /** サポート最高レベル */
        private const val MAX_SUPPORTED_LEVEL = 6
        /** サポート最小レベル */
        private const val MIN_SUPPORTED_LEVEL = 1
        /** 緯度最小値 単位:度 */
        private const val MIN_LATITUDE_JAPAN = 20.0
        /** 緯度最大値 */
        private const val MAX_LATITUDE_JAPAN = 46.0
        /** 経度最小値 */
        private const val MIN_LONGITUDE_JAPAN = 122.0
        /** 経度最大値 */
        private const val MAX_LONGITUDE_JAPAN = 154.0
        private const val LEVEL_ONE = 1
        private const val LEVEL_TWO = 2
        private const val LEVEL_THREE = 3
        private const val LEVEL_FOUR = 4
        private const val LEVEL_FIVE = 5
        private const val LEVEL_SIX = 6
        /** 第一次地域区画 一辺の緯度の長さ */
        private const val SIDE_LENGTH_LAT_LEVEL_ONE = 40.0 * SECONDS_PER_MINUTE
        /** 第一次地域区画 一辺の経度の長さ */
        private const val SIDE_LENGTH_LON_LEVEL_ONE = 1.0 * SECONDS_PER_DEGREE
        /** 第一次地域区画 一辺あたりの分割数 */
        private const val SEGMENT_COUNT_LEVEL_ONE = 8

        /** 第二次区画緯度における一辺の大きさ */
        private const val SIDE_LENGTH_LAT_LEVEL_TWO = 5.0 * SECONDS_PER_MINUTE
        /** 第二次区画経度における一辺の大きさ */
        private const val SIDE_LENGTH_LON_LEVEL_TWO = 7.5 * SECONDS_PER_MINUTE
        /** 第二次地域区画 一辺あたりの分割数 */
        private const val SEGMENT_COUNT_LEVEL_TWO = 10

        /** 第三次区画緯度における一辺の大きさ */
        private const val SIDE_LENGTH_LAT_LEVEL_THREE = SIDE_LENGTH_LAT_LEVEL_TWO / SEGMENT_COUNT_LEVEL_TWO
        /** 第三次区画経度における一辺の大きさ */
        private const val SIDE_LENGTH_LON_LEVEL_THREE = SIDE_LENGTH_LON_LEVEL_TWO / SEGMENT_COUNT_LEVEL_TWO
        /** 第三次地域区画 一辺あたりの分割数 */
        private const val SEGMENT_COUNT_LEVEL_THREE = 4

        /** 第四次区画緯度における一辺の大きさ */
        private const val SIDE_LENGTH_LAT_LEVEL_FOUR = SIDE_LENGTH_LAT_LEVEL_THREE / 2
        /** 第四次区画経度における一辺の大きさ */
        private const val SIDE_LENGTH_LON_LEVEL_FOUR = SIDE_LENGTH_LON_LEVEL_THREE / 2
        /** 第四次地域区画 一辺あたりの分割数 */
        private const val SEGMENT_COUNT_LEVEL_FOUR = 4

        /** 第五次区画緯度における一辺の大きさ */
        private const val SIDE_LENGTH_LAT_LEVEL_FIVE = SIDE_LENGTH_LAT_LEVEL_FOUR / 2
        /** 第五次区画経度における一辺の大きさ */
        private const val SIDE_LENGTH_LON_LEVEL_FIVE = SIDE_LENGTH_LON_LEVEL_FOUR / 2
        /** 第五次地域区画 一辺あたりの分割数 */
        private const val SEGMENT_COUNT_LEVEL_FIVE = 4

        /** 第六次区画緯度における一辺の大きさ */
        private const val SIDE_LENGTH_LAT_LEVEL_SIX = SIDE_LENGTH_LAT_LEVEL_FIVE / 2
        /** 第六次区画経度における一辺の大きさ */
        private const val SIDE_LENGTH_LON_LEVEL_SIX = SIDE_LENGTH_LON_LEVEL_FIVE / 2

        /**
         * 緯度経度からメッシュコードを取得する
         *
         * @param location 座標点
         * @param level メッシュレベル
         * @return メッシュコード
         */
        private fun getCode(location: SvPoint, level: Int): String {
            // Latitude must lie in 20..46 degrees and longitude in 122..154, bounds inclusive,
            // before any digit is computed.
            if (!isValidLatitude(location.lat)) {
                throw IllegalArgumentException("緯度が不正: actual=${location}.lat")
            }
            if (!isValidLongitude(location.lon)) {
                throw IllegalArgumentException("経度が不正: actual=${location}.lon")
            }
            if (level !in MIN_SUPPORTED_LEVEL until MAX_SUPPORTED_LEVEL + 1) {
                throw IllegalArgumentException(
                    "メッシュレベルは${MIN_SUPPORTED_LEVEL}以上, ${MAX_SUPPORTED_LEVEL}以下である必要があります。" + "実際のレベルは${level}です。"
                )
            }

            // ---------------地域メッシュ情報の取得---------------
            // 第一次・第二次地域区画の一辺の長さ(分単位)
            val sideLatitudeFirstInMinute = SIDE_LENGTH_LAT_LEVEL_ONE / SECONDS_PER_MINUTE
            val sideLatitudeSecondInMinute = SIDE_LENGTH_LAT_LEVEL_TWO / SECONDS_PER_MINUTE
            val sideLongitudeSecondInMinute = SIDE_LENGTH_LON_LEVEL_TWO / SECONDS_PER_MINUTE

            // 緯度(分単位)
            val latitude: Double = location.lat * MINUTES_PER_DEGREE
            // Levels 1 and 2 are worked in minutes, level 3 and below in seconds. Each remainder
            // carries the offset left inside the current cell down to the next level.
            val latitudeRemainderFirst = latitude % sideLatitudeFirstInMinute
            val longitudeOffset: Double = location.lon - 100
            // toInt truncates toward zero. The longitude check keeps the offset at 22 or more, so
            // this acts as a floor and always gives two digits.
            val longitudeFirstSegment = longitudeOffset.toInt()
            // 経度の小数点以下の部分
            val longitudeFraction = longitudeOffset - longitudeFirstSegment

            val latitudeFirstSegment = (latitude / sideLatitudeFirstInMinute).toInt()

            // Trace for 35.75, 139.75: 2145 minutes of latitude / 40 gives 53 remainder 25. The
            // longitude offset is 39 with fraction 0.75, so level 1 is "5339".
            val code = latitudeFirstSegment.toString() + longitudeFirstSegment
            if (level == LEVEL_ONE) return code

            // 第2次地域区画(分単位)
            val latitudeRemainderSecond = latitudeRemainderFirst % sideLatitudeSecondInMinute
            val longitude = longitudeFraction * MINUTES_PER_DEGREE
            val longitudeRemainderSecond = longitude % sideLongitudeSecondInMinute
            val latitudeSecondSegment = (latitudeRemainderFirst / sideLatitudeSecondInMinute).toInt()
            val longitudeSecondSegment = (longitude / sideLongitudeSecondInMinute).toInt()
            // In the trace, 25 / 5 gives 5 remainder 0, and 45 minutes / 7.5 gives 6 remainder 0,
            // so level 2 appends "56".
            val side22nd = "$latitudeSecondSegment$longitudeSecondSegment"
            if (level == LEVEL_TWO) return code + side22nd

            // 第3次地域区画以降(秒単位)
            val latitudeThird = latitudeRemainderSecond * SECONDS_PER_MINUTE
            val latitudeRemainderThird = latitudeThird % SIDE_LENGTH_LAT_LEVEL_THREE
            val longitudeThird = longitudeRemainderSecond * SECONDS_PER_MINUTE
            val longitudeRemainderThird = longitudeThird % SIDE_LENGTH_LON_LEVEL_THREE
            val latitudeThirdSegment = (latitudeThird / SIDE_LENGTH_LAT_LEVEL_THREE).toInt()
            val longitudeThirdSegment = (longitudeThird / SIDE_LENGTH_LON_LEVEL_THREE).toInt()
            // Remainders from here on are in seconds. In the trace both are 0, so level 3 appends
            // "00".
            val side23rd = "$latitudeThirdSegment$longitudeThirdSegment"
            if (level == LEVEL_THREE) return code + side22nd + side23rd

            // 第4次以降は南西=1, 南東=2, 北西=3, 北東=4
            val latitudeRemainderFourth = latitudeRemainderThird % SIDE_LENGTH_LAT_LEVEL_FOUR
            val longitudeRemainderFourth = longitudeRemainderThird % SIDE_LENGTH_LON_LEVEL_FOUR
            // A quadrant digit is 2 × northern half + eastern half + 1, giving 1 for SW, 2 for SE,
            // 3 for NW and 4 for NE. In the trace every half is 0, so levels 4 to 6 each append
            // "1", giving "53395600111".
            val side24th = ((latitudeRemainderThird / SIDE_LENGTH_LAT_LEVEL_FOUR).toInt() * 2 +
                    (longitudeRemainderThird / SIDE_LENGTH_LON_LEVEL_FOUR).toInt() + 1).toString()
            if (level == LEVEL_FOUR) return code + side22nd + side23rd + side24th

            val latitudeRemainderFifth = latitudeRemainderFourth % SIDE_LENGTH_LAT_LEVEL_FIVE
            val longitudeRemainderFifth = longitudeRemainderFourth % SIDE_LENGTH_LON_LEVEL_FIVE
            val side25th = ((latitudeRemainderFourth / SIDE_LENGTH_LAT_LEVEL_FIVE).toInt() * 2 +
                    (longitudeRemainderFourth / SIDE_LENGTH_LON_LEVEL_FIVE).toInt() + 1).toString()
            if (level == LEVEL_FIVE) return code + side22nd + side23rd + side24th + side25th

            val side26th = ((latitudeRemainderFifth / SIDE_LENGTH_LAT_LEVEL_SIX).toInt() * 2 +
                    (longitudeRemainderFifth / SIDE_LENGTH_LON_LEVEL_SIX).toInt() + 1).toString()

            return code + side22nd + side23rd + side24th + side25th + side26th
        }


        private fun isValidLatitude(lat: Double): Boolean {
            return MIN_LATITUDE_JAPAN <= lat && lat <= MAX_LATITUDE_JAPAN
        }


        private fun isValidLongitude(lon: Double): Boolean {
            return (MIN_LONGITUDE_JAPAN <= lon && lon <= MAX_LONGITUDE_JAPAN)
        }
    }
}
