package jp.co.weltalin.android.yjtop.home.event;

/**
 * Posted on the event bus when the menu's notices or badges changed; the tab bars re-read their
 * badges.
 */
public class MenuUpdateEvent {
}
