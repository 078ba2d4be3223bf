/*
 * Mutable pair of a balloon id and its view count, starting at 0.
 */
package jp.co.weltalin.android.yjtop.domain.model

class TabPromoBalloonViewInfo() {
    var viewCount = 0
    var id: String = ""
}
