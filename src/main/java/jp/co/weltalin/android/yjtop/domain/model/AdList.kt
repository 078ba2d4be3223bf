package jp.co.weltalin.android.yjtop.domain.model

/**
 * The ads one ad request brought back, in the order the ad server gave them (empty: no ad).
 */
class AdList(val list: List<AdData>)
