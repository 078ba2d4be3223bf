package jp.co.weltalin.android.yjtop.smartsensor.screen.favorites;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;

import jp.co.weltalin.android.yjtop.smartsensor.base.BaseModule;
import jp.co.weltalin.android.yjtop.smartsensor.event.ActionEvent;
import jp.co.weltalin.android.yjtop.smartsensor.event.ClickTarget;
import jp.co.weltalin.android.yjtop.smartsensor.event.EventBatch;
import jp.co.weltalin.android.yjtop.smartsensor.event.EventLog;
import jp.co.weltalin.android.yjtop.smartsensor.event.ListEvent;

/**
 * Holds one ClickEvents and one ClickBatches per module. Both read the screen and view keys from
 * this instance each time they build an event.
 */
public class FavoritesScreenModule extends BaseModule {

    private final ClickBatches clickBatches = new ClickBatches();
    private final ClickEvents clickEvents = new ClickEvents();

    public static class EventLogs {
        /**
         * Maps the receiver result code to a status. Any code other than 9, 10 or 11 logs an empty
         * status instead of failing.
         */
        public static EventLog receiverLog(final int result, final boolean isCompFavorite) {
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
            return EventLog.create("fav_rcvr", new HashMap<String, String>() {{
                put("status", status);
                put("attr", attr);
            }});
        }
    }

    /**
     * This class is inner, not static, so each event calls getScreenKey() on the enclosing module
     * when it is created.
     */
    public class ClickEvents {
        public ActionEvent favLinkList() {
            return ActionEvent.create(getScreenKey(), ClickTarget.create("fav", "linklist"));
        }

        public ActionEvent favAdd() {
            return ActionEvent.create(getScreenKey(), ClickTarget.create("fav", "add"));
        }

        public ActionEvent recCompModuleCancel() {
            return ActionEvent.create(getScreenKey(), ClickTarget.create("favrec_comp_mdl", "cancel"));
        }

        public ActionEvent recCompModuleSave() {
            return ActionEvent.create(getScreenKey(), ClickTarget.create("favrec_comp_mdl", "save"));
        }

        public ActionEvent recCompBlog() {
            return ActionEvent.create(getScreenKey(), ClickTarget.create("favrec_comp", "blog"));
        }

        public ActionEvent recCompSave() {
            return ActionEvent.create(getScreenKey(), ClickTarget.create("favrec_comp", "save"));
        }

        public ActionEvent recUnregModuleCancel() {
            return ActionEvent.create(getScreenKey(), ClickTarget.create("favrec_unreg_mdl", "cancel"));
        }

        public ActionEvent recUnregModuleSave() {
            return ActionEvent.create(getScreenKey(), ClickTarget.create("favrec_unreg_mdl", "save"));
        }

        public ActionEvent recUnregSave() {
            return ActionEvent.create(getScreenKey(), ClickTarget.create("favrec_unreg", "save"));
        }

        public ActionEvent noticeOrAlert(boolean isNotice) {
            return ActionEvent.create(getScreenKey(), ClickTarget.create("fav", isNotice ? "notice" : "alert"));
        }

        /**
         * Only the host of pageUrl goes into the "url" param, so path and query are dropped.
         * getHost() yields null when the URL has no authority. order is logged as its decimal
         * string, so 3 becomes "3". The singleton map is copied into a HashMap so the params map
         * can be modified.
         */
        public ActionEvent linkVisit(String pageUrl, int order) {
            return ActionEvent.create(getScreenKey(), ClickTarget.createWithParams(
                    "mvisit",
                    "link",
                    String.valueOf(order),
                    new HashMap<>(Collections.singletonMap("url", Uri.parse(pageUrl).getHost()))));
        }
    }

    /**
     * Each batch uses the same section and target names as the matching method in ClickEvents.
     * Keep both in step when renaming a target.
     */
    public class ClickBatches {
        public ListEvent linkListBatch() {
            return ListEvent.create(getScreenKey(), getViewKey(), ClickTarget.create("fav", "linklist"));
        }

        public ListEvent addBatch() {
            return ListEvent.create(getScreenKey(), getViewKey(), ClickTarget.create("fav", "add"));
        }

        /**
         * Both buttons of the dialog go into one batch, save before cancel.
         */
        public EventBatch recCompModuleBatch() {
            EventBatch batch = EventBatch.create(getScreenKey(), getViewKey());
            batch.add(ClickTarget.create("favrec_comp_mdl", "save"));
            batch.add(ClickTarget.create("favrec_comp_mdl", "cancel"));
            return batch;
        }

        public EventBatch recCompBatch() {
            EventBatch batch = EventBatch.create(getScreenKey(), getViewKey());
            batch.add(ClickTarget.create("favrec_comp", "save"));
            batch.add(ClickTarget.create("favrec_comp", "blog"));
            return batch;
        }

        public EventBatch recUnregModuleBatch() {
            EventBatch batch = EventBatch.create(getScreenKey(), getViewKey());
            batch.add(ClickTarget.create("favrec_unreg_mdl", "save"));
            batch.add(ClickTarget.create("favrec_unreg_mdl", "cancel"));
            return batch;
        }

        public ListEvent recUnregBatch() {
            return ListEvent.create(getScreenKey(), getViewKey(), ClickTarget.create("favrec_unreg", "save"));
        }

        public ListEvent historyBatch() {
            return ListEvent.create(getScreenKey(), getViewKey(), ClickTarget.create("mvisit", "hist"));
        }

        public ListEvent noticeOrAlertBatch(boolean isNotice) {
            return ListEvent.create(getScreenKey(), getViewKey(), ClickTarget.create("fav", isNotice ? "notice" : "alert"));
        }

        /**
         * Builds the same target as ClickEvents.linkVisit, with the host-only url and the order as
         * a string.
         */
        public ListEvent linkVisitBatch(String pageUrl, int order) {
            return ListEvent.create(getScreenKey(), getViewKey(), ClickTarget.createWithParams(
                    "mvisit",
                    "link",
                    String.valueOf(order),
                    new HashMap<>(Collections.singletonMap("url", Uri.parse(pageUrl).getHost()))));
        }
    }

    public ClickEvents getClickEvents() {
        return clickEvents;
    }

    public ClickBatches getClickBatches() {
        return clickBatches;
    }
}
