package jp.co.weltalin.gyao.foundation.value

/**
 * A VideoMarket movie's stream address and length.
 */
data class VideoMarketMovieInfo(val url: String, val durationMillis: Int)
