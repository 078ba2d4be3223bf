/*
 * Builds the log records of the favorites screen: the page-view parameters, the tab links and the
 * custom events of the bookmark list. The tab links come from one stateless TabLinks instance held
 * by the screen. The bookmark events are static factories, so they can be made without a screen
 * instance.
 */
package jp.co.weltalin.android.yjtop.smartsensor.screen.favorites;

import java.util.Collections;
import java.util.Map;

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent;
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog;
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen;

/**
 * The favorites screen's log (names ours): its page view, the views and clicks of its two tabs, and
 * the events of the bookmark list (opened, edited, moved, deleted, folder added, login).
 */
public class BookmarkTracking extends Screen {

    private final TabLinks tabLinks = new TabLinks();

    @Override
    public Map<String, String> getParams() {
        // Every page view of this screen carries the single parameter pagetype=favorite; the map
        // from singletonMap cannot be changed.
        return Collections.singletonMap("pagetype", "favorite");
    }

    /**
     * The view and click logs share the one TabLinks instance, so both name each tab with the same
     * section and link names.
     */
    public TabLinks getTabViewLinks() {
        return tabLinks;
    }

    public TabLinks getTabClickLinks() {
        return tabLinks;
    }

    /**
     * Both tabs log under section "tab", told apart only by link name, "bookmark" or "mvisit".
     */
    public static class TabLinks {
        public LinkLog bookmarkTab() {
            return LinkLog.create("tab", "bookmark");
        }

        public LinkLog mostVisitedTab() {
            return LinkLog.create("tab", "mvisit");
        }
    }

    public static class BookmarkEvent {

        /**
         * Every bookmark event has the name "bookmark" and one "action" parameter; the methods
         * below only pick its value.
         */
        private static CustomEvent event(String action) {
            return CustomEvent.create("bookmark", Collections.singletonMap("action", action));
        }

        public static CustomEvent editMode(boolean start) {
            // true gives action edit_start, false gives edit_end.
            return event(start ? "edit_start" : "edit_end");
        }

        public static CustomEvent loginCompleted() {
            return event("login");
        }

        public static CustomEvent getRootScreenEvent() {
            return event("root");
        }

        public static CustomEvent getFolderScreenEvent() {
            return event("folder");
        }

        public static CustomEvent getCompleteEvent() {
            return event("moved");
        }

        public static CustomEvent folderAdded() {
            return event("folder_added");
        }

        public static CustomEvent itemAdded() {
            return event("item_added");
        }

        public static CustomEvent edited() {
            return event("edited");
        }

        public static CustomEvent deleted() {
            return event("deleted");
        }
    }
}
