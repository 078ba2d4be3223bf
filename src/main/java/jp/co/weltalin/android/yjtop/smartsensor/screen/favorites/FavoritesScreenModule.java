/*
 * Builds the logging objects for the favorites screen: click logs for taps, and view logs that
 * announce the same links when they are shown. Each log pairs a section name with a slot name.
 * ClickEvents and ClickBatches use matching pairs, so a tap logged by one lines up with a link
 * listed by the other. ClickBatches, being inner, reads getSpaceId() and getPageParams() from the
 * enclosing module at the moment each view log is built. The static EventLogs turns a receiver
 * result code into a custom event.
 */
package jp.co.weltalin.android.yjtop.smartsensor.screen.favorites;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;

import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule;
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog;
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog;
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent;
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog;

public class FavoritesScreenModule extends ScreenModule {

    /**
     * Created once per module and handed out by getClickBatches(), so every caller shares this
     * instance; it holds no fields of its own, so sharing changes nothing between calls.
     */
    private final ClickBatches clickBatches = new ClickBatches();
    private final ClickEvents clickEvents = new ClickEvents();

    public static class EventLogs {
        /**
         * Maps the result code to a status: 9 gives "success", 10 "part_fail", 11 "all_fail", and
         * any other code an empty status, so the event is still sent. The boolean picks attr: true
         * logs "comp" and false logs "unreg".
         */
        public static CustomEvent receiverLog(final int result, final boolean isCompFavorite) {
            final String status;
            switch (result) {
                case 9:
                    status = "success";
                    break;
                case 10:
                    status = "part_fail";
                    break;
                case 11:
                    status = "all_fail";
                    break;
                default:
                    status = "";
            }
            final String attr = isCompFavorite ? "comp" : "unreg";
            // Double-brace initialisation builds an anonymous HashMap subclass that captures
            // status and attr, so both must be final; that is why every switch branch, default
            // included, assigns status exactly once.
            return CustomEvent.create("fav_rcvr", new HashMap<String, String>() {{
                put("status", status);
                put("attr", attr);
            }});
        }
    }

    /**
     * This class is inner, not static, so each event calls getSpaceId() on the enclosing module
     * when it is created.
     */
    public class ClickEvents {
        public ClickLog favLinkList() {
            return ClickLog.create(getSpaceId(), LinkLog.create("fav", "linklist"));
        }

        public ClickLog favAdd() {
            return ClickLog.create(getSpaceId(), LinkLog.create("fav", "add"));
        }

        public ClickLog recCompModuleCancel() {
            return ClickLog.create(getSpaceId(), LinkLog.create("favrec_comp_mdl", "cancel"));
        }

        public ClickLog recCompModuleSave() {
            return ClickLog.create(getSpaceId(), LinkLog.create("favrec_comp_mdl", "save"));
        }

        public ClickLog recCompBlog() {
            return ClickLog.create(getSpaceId(), LinkLog.create("favrec_comp", "blog"));
        }

        public ClickLog recCompSave() {
            return ClickLog.create(getSpaceId(), LinkLog.create("favrec_comp", "save"));
        }

        public ClickLog recUnregModuleCancel() {
            return ClickLog.create(getSpaceId(), LinkLog.create("favrec_unreg_mdl", "cancel"));
        }

        public ClickLog recUnregModuleSave() {
            return ClickLog.create(getSpaceId(), LinkLog.create("favrec_unreg_mdl", "save"));
        }

        public ClickLog recUnregSave() {
            return ClickLog.create(getSpaceId(), LinkLog.create("favrec_unreg", "save"));
        }

        public ClickLog history() {
            return ClickLog.create(getSpaceId(), LinkLog.create("mvisit", "hist"));
        }

        /**
         * One method covers both banners under the "fav" section: true logs the slot "notice" and
         * false logs "alert".
         */
        public ClickLog noticeOrAlert(boolean isNotice) {
            return ClickLog.create(getSpaceId(), LinkLog.create("fav", isNotice ? "notice" : "alert"));
        }

        /**
         * Logs only the host of pageUrl, dropping path and query, and turns order into a string,
         * so 3 becomes "3". Uri.getHost() returns null when the URL has no host, and both
         * singletonMap and the HashMap copy accept that null value. The copy makes the params map
         * mutable, unlike the singletonMap it wraps.
         */
        public ClickLog linkVisit(String pageUrl, int order) {
            return ClickLog.create(getSpaceId(), LinkLog.createWithParams(
                    "mvisit",
                    "link",
                    String.valueOf(order),
                    new HashMap<>(Collections.singletonMap("url", Uri.parse(pageUrl).getHost()))));
        }
    }

    /**
     * View-side twins of ClickEvents: each method names the same section and slot pairs that a tap
     * on that element would log, and adds the module's page params.
     */
    public class ClickBatches {
        public ViewLog linkListBatch() {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("fav", "linklist"));
        }

        public ViewLog addBatch() {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("fav", "add"));
        }

        /**
         * A modal shows two buttons, so one ViewLog carries both links, added save first and then
         * cancel. The unregistered modal uses the same order, and recCompBatch adds save before
         * blog.
         */
        public ViewLog recCompModuleBatch() {
            ViewLog batch = ViewLog.create(getSpaceId(), getPageParams());
            batch.add(LinkLog.create("favrec_comp_mdl", "save"));
            batch.add(LinkLog.create("favrec_comp_mdl", "cancel"));
            return batch;
        }

        public ViewLog recCompBatch() {
            ViewLog batch = ViewLog.create(getSpaceId(), getPageParams());
            batch.add(LinkLog.create("favrec_comp", "save"));
            batch.add(LinkLog.create("favrec_comp", "blog"));
            return batch;
        }

        public ViewLog recUnregModuleBatch() {
            ViewLog batch = ViewLog.create(getSpaceId(), getPageParams());
            batch.add(LinkLog.create("favrec_unreg_mdl", "save"));
            batch.add(LinkLog.create("favrec_unreg_mdl", "cancel"));
            return batch;
        }

        /**
         * Unlike its modal, the unregistered recommendation lists only the save link, matching
         * recUnregSave() as the one tap it offers.
         */
        public ViewLog recUnregBatch() {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("favrec_unreg", "save"));
        }

        public ViewLog historyBatch() {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("mvisit", "hist"));
        }

        public ViewLog noticeOrAlertBatch(boolean isNotice) {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("fav", isNotice ? "notice" : "alert"));
        }

        /**
         * Builds its params the same way as ClickEvents.linkVisit, so a view and a later tap on
         * the same link carry equal order and host values.
         */
        public ViewLog linkVisitBatch(String pageUrl, int order) {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.createWithParams(
                    "mvisit",
                    "link",
                    String.valueOf(order),
                    new HashMap<>(Collections.singletonMap("url", Uri.parse(pageUrl).getHost()))));
        }
    }

    /**
     * Returns the one instance created with the module, not a new helper per call.
     */
    public ClickEvents getClickEvents() {
        return clickEvents;
    }

    public ClickBatches getClickBatches() {
        return clickBatches;
    }
}
