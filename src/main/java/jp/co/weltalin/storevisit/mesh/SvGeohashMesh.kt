package jp.co.weltalin.storevisit.mesh

import jp.co.weltalin.storevisit.mesh.entity.SvPoint

/**
 * Geohash方式のメッシュID
 *
 */
public class SvGeohashMesh : SvMesh {

    override val code: String

    /**
     * メッシュコードからのコンストラクタ
     * 他のコンストラクタから内部的に呼び出される共通コンストラクタ
     *
     * @param code [String]
     */
    public constructor(code: String): super() {
        // The code must be assigned before the checks, because both checks and level read it.
        this.code = code
        require(isWithinBase32String()) {
            "不正なメッシュコード: 小文字のBASE32で構成されていません。"
        }
        // An empty code passes the character check but has level INVALID_LEVEL, so it is rejected
        // here, as are codes longer than 7 characters.
        require(isWithinSupportedLevel()) {
            "不正なメッシュコード: サポート外のメッシュレベルです。"
        }
    }

    /**
     * メッシュコードではなく緯度経度からのファクトリコンストラクタ
     *
     * @param location [SvPoint]
     * @param level [Int]
     */
    public constructor(location: SvPoint, level: Int): this(getCode(location, level))

    /**
     * メッシュコードの文字数に対応するメッシュレベル
     * サポート外の文字数の場合は INVALID_LEVEL
     */
    override val level: Int
        get() = when (code.length) {
            1 -> LEVEL_ONE
            2 -> LEVEL_TWO
            3 -> LEVEL_THREE
            4 -> LEVEL_FOUR
            5 -> LEVEL_FIVE
            6 -> LEVEL_SIX
            7 -> LEVEL_SEVEN
            else -> INVALID_LEVEL
        }

    /**
     * BASE32文字列に含まれる文字のみで生成されているかを検証し、検証結果を返す
     *
     * @return [Boolean] 真: 正常, 偽: 異常
     */
    private fun isWithinBase32String(): Boolean {
        code.forEach {
            // Only lowercase characters are accepted, and a, i, l and o are absent from the
            // alphabet.
            if (!BASE32_STRING.contains(it)) return false
        }
        return true
    }

    /**
     * サポートしているメッシュレベル内かを検証し、検証結果を返す
     *
     * @return [Boolean] 真: 正常, 偽: 異常
     */
    private fun isWithinSupportedLevel(): Boolean = level != INVALID_LEVEL

    /**
     * メッシュに対応する中心位置(latitude, longitude)を求め、返す
     *
     * @return [SvPoint] メッシュに対応する中心位置(latitude, longitude)
     */
    override val center: SvPoint get() {
        // range[0]: 緯度の範囲(最大, 最小), range[1]: 経度の範囲(最大, 最小)。経度から交互に絞り込む
        var isEvenBit = true
        val range = listOf(
            mutableListOf(MAX_LATITUDE_WORLD, MIN_LATITUDE_WORLD),
            mutableListOf(MAX_LONGITUDE_WORLD, MIN_LONGITUDE_WORLD)
        )
        code.forEach { ch ->
            val decimal = BASE32_STRING.indexOf(ch)
            for(i in 0..4) {
                // Bits are read most significant first, so they come out in the same order getCode
                // wrote them.
                val bit = decimal shr (4 - i) and 1
                val average = (range[if (isEvenBit) 1 else 0][0] + range[if (isEvenBit) 1 else 0][1]) / 2
                // Each bit 1 raises the minimum (index 1) to the midpoint and each bit 0 lowers
                // the maximum, because every inner list is ordered (max, min). For example, "7"
                // (bits 00111) narrows longitude to (-45, 0) and latitude to (-45, 0), giving the
                // center (-22.5, -22.5).
                range[if (isEvenBit) 1 else 0][if (bit == 1) 1 else 0] = average
                isEvenBit = !isEvenBit
            }
        }
        return SvPoint((range[0][0] + range[0][1]) / 2, (range[1][0] + range[1][1]) / 2)
    }

    public companion object {
        /** 定数: minimum level in supporting geohash level */
        private const val MIN_SUPPORTED_LEVEL: Int = 1
        /** 定数: maximum level in supporting geohash level */
        private const val MAX_SUPPORTED_LEVEL: Int = 7
        /** 定数: invalid level value */
        private const val INVALID_LEVEL: Int = -1

        /** 定数: minimum latitude value */
        private const val MIN_LATITUDE_WORLD: Double = -90.0
        /** 定数: maximum latitude value */
        private const val MAX_LATITUDE_WORLD: Double = 90.0
        /** 定数: minimum longitude value */
        private const val MIN_LONGITUDE_WORLD: Double = -180.0
        /** 定数: maximum longitude value */
        private const val MAX_LONGITUDE_WORLD: Double = 180.0
        /** 定数: メッシュコードにとりうる文字 / Base32String */
        private const val BASE32_STRING: String = "0123456789bcdefghjkmnpqrstuvwxyz"

        /** 定数: メッシュレベル1 */
        private const val LEVEL_ONE = 1
        /** 定数: メッシュレベル2 */
        private const val LEVEL_TWO = 2
        /** 定数: メッシュレベル3 */
        private const val LEVEL_THREE = 3
        /** 定数: メッシュレベル4 */
        private const val LEVEL_FOUR = 4
        /** 定数: メッシュレベル5 */
        private const val LEVEL_FIVE = 5
        /** 定数: メッシュレベル6 */
        private const val LEVEL_SIX = 6
        /** 定数: メッシュレベル7 */
        private const val LEVEL_SEVEN = 7

        /**
         * 緯度経度情報(SvPoint)からメッシュコードを生成し、返す
         *
         * @param location 緯度経度情報
         * @param level メッシュレベル
         * @return [String] メッシュコード
         */
        private fun getCode(location: SvPoint, level: Int): String {
            // NaN falls outside the range, so it is rejected here as well.
            require(isValidLatitude(location.lat)) { "緯度が不正: actual=$location.lat" }
            require(isValidLongitude(location.lon)) { "経度が不正: actual=$location.lon" }
            // This bound must stay in step with the lengths handled by the level getter.
            require(level in MIN_SUPPORTED_LEVEL..MAX_SUPPORTED_LEVEL) {
                "メッシュレベルは1以上, 7以下である必要があります。実際のレベルは" +
                        "実際のレベルは${level}です。"
            }

            // 経度から交互に範囲を二分し、5ビットごとにBASE32の1文字にする
            var isEvenBit = true
            var bitLength = 0
            var ch = 0
            val builder: StringBuilder = StringBuilder()
            // Index 0 is latitude and index 1 is longitude, matching range, so that even steps
            // pick longitude.
            val location2List: List<Double> = listOf(location.lat, location.lon)
            val range = listOf(
                mutableListOf(MAX_LATITUDE_WORLD, MIN_LATITUDE_WORLD),
                mutableListOf(MAX_LONGITUDE_WORLD, MIN_LONGITUDE_WORLD)
            )
            // Despite its name, bitLength counts characters, so the loop emits exactly level
            // characters of 5 bits each.
            while (bitLength < level) {
                repeat(5) {
                    val average = (range[if (isEvenBit) 1 else 0][0] + range[if (isEvenBit) 1 else 0][1]) / 2
                    // The test is strict, so a value exactly on the midpoint takes bit 0 and the
                    // lower half. For example, (0.0, 0.0) at level 1 gives bits 00111, which is
                    // '7'.
                    if (location2List[if (isEvenBit) 1 else 0] > average) {
                        ch = (ch shl 1) + 1
                        range[if (isEvenBit) 1 else 0][1] = average
                    } else {
                        ch = ch shl 1
                        range[if (isEvenBit) 1 else 0][0] = average
                    }
                    isEvenBit = !isEvenBit
                }
                builder.append(BASE32_STRING[ch])
                bitLength += 1
                // Resetting ch keeps each index within 0..31. Without the reset, the earlier bits
                // would shift up and push the index past the end of BASE32_STRING.
                ch = 0
            }
            return builder.toString()
        }

        /**
         * 緯度(latitude)値から妥当性を評価し、
         * 緯度が許容される範囲内かを検査し、検査結果を返す
         *
         * @param lat 緯度値
         * @return 真: 正常, 偽: 異常
         */
        private fun isValidLatitude(lat: Double): Boolean = lat in MIN_LATITUDE_WORLD..MAX_LATITUDE_WORLD

        /**
         * 経度(longitude)値から妥当性を評価し、
         * 経度が許容される範囲内かを検査し、検査結果を返す
         *
         * @param lon 経度値
         * @return 真: 正常, 偽: 異常
         */
        private fun isValidLongitude(lon: Double): Boolean = lon in MIN_LONGITUDE_WORLD..MAX_LONGITUDE_WORLD
    }
}
