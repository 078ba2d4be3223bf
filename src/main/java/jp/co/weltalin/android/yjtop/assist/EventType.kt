/*
 * Lists the three event categories: talent, local and sports.
 */
package jp.co.weltalin.android.yjtop.assist

enum class EventType {
    TALENT,
    LOCAL,
    SPORTS
}
