package jp.co.weltalin.gyao.foundation.value

/**
 * A video to play; a VideoMarket movie carries the movie info its player streams.
 */
class Media(val videoMarketMovieInfo: VideoMarketMovieInfo?)
