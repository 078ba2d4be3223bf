/*
 * Enumerates map interaction event types, each mapped to a camelCase raw string through EventType.
 */
package jp.co.weltalin.android.minp.bridge.model.event

enum class MapEventType(override val raw: String) : EventType {
    INITIALIZED("initialized"),
    TAPPED_MARKER("tappedMarker"),
    TAPPED_LOCATION_BUTTON("tappedLocationButton"),
    /**
     * Gesture events come in starting and finished pairs for drag, pinch and double-touch zoom
     * scroll.
     */
    STARTING_DRAG("startingDrag"),
    FINISHED_DRAG("finishedDrag"),
    STARTING_PINCH("startingPinch"),
    FINISHED_PINCH("finishedPinch"),
    DOUBLE_TAPPED("doubleTapped"),
    TWIN_TAPPED("twinTapped"),
    STARTING_DOUBLE_TOUCH_ZOOM_SCROLL("startingDoubleTouchZoomScroll"),
    FINISHED_DOUBLE_TOUCH_ZOOM_SCROLL("finishedDoubleTouchZoomScroll")
}
