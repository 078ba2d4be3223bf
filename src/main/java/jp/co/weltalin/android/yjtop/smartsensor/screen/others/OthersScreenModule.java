/*
 * Builds view logs for the links shown on an "others" screen module. Every link is grouped under
 * "others" and tagged with the module's current space id and page parameters, which the inner
 * class reads at call time. Links that can show a badge take a nullable Boolean, and
 * buildBadgeParams turns it into an optional "badge" parameter; the other links use the plain
 * LinkLog.create form.
 */
package jp.co.weltalin.android.yjtop.smartsensor.screen.others;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog;
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog;

import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule;

public class OthersScreenModule extends ScreenModule {

    private final ViewLogs viewLogs = new ViewLogs();

    /**
     * Has three possible results: null leaves the link without a badge parameter, true gives
     * badge=on and false gives badge=off. The null check comes first so that the later unboxing of
     * showBadge cannot throw.
     */
    private static Map<String, String> buildBadgeParams(final Boolean showBadge) {
        if (showBadge == null) {
            return null;
        }
        return new HashMap<String, String>() {{
            put("badge", showBadge ? "on" : "off");
        }};
    }

    public ViewLogs getViewLogs() {
        return viewLogs;
    }

    /**
     * Package-visible wrapper that lets other code in this package build the same badge
     * parameters.
     */
    static Map<String, String> badgeParams(Boolean showBadge) {
        return buildBadgeParams(showBadge);
    }

    /**
     * One instance is created with the module; its methods build a new log on every call and keep
     * no state of their own.
     */
    public class ViewLogs {
        public ViewLog agreementLog() {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("others", "agreement"));
        }

        /**
         * For example, brcdLog(true) passes link "brcd", a null third argument and a map holding
         * badge=on; brcdLog(null) also passes null for that map.
         */
        public ViewLog brcdLog(Boolean showBadge) {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.createWithParams("others", "brcd", null, badgeParams(showBadge)));
        }

        public ViewLog browserLog(Boolean showBadge) {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.createWithParams("others", "browser", null, badgeParams(showBadge)));
        }

        public ViewLog compLog() {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("others", "comp"));
        }

        public ViewLog cppLog() {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("others", "cpp"));
        }

        public ViewLog discLog() {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("others", "disc"));
        }

        public ViewLog reportLog(Boolean showBadge) {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.createWithParams("others", "report", null, badgeParams(showBadge)));
        }

        public ViewLog guidelineLog() {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("others", "guideline"));
        }

        /**
         * The link name here is "hlp", not the method's longer name.
         */
        public ViewLog helpLog(Boolean showBadge) {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.createWithParams("others", "hlp", null, badgeParams(showBadge)));
        }

        public ViewLog irLog() {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("others", "ir"));
        }

        public ViewLog kisekaeLog(Boolean showBadge) {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.createWithParams("others", "kisekae", null, badgeParams(showBadge)));
        }

        public ViewLog kBanLog() {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("others", "k_ban"));
        }

        public ViewLog slotkujiLog(Boolean showBadge) {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.createWithParams("others", "slotkuji", null, badgeParams(showBadge)));
        }

        public ViewLog yidLog() {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("others", "yid"));
        }

        public ViewLog loginLog() {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("others", "login"));
        }

        /**
         * Notice links are the only ones here that fill the third argument: the index is turned
         * into its decimal string, so index 2 becomes "2", and the id goes under "tid" in a new
         * map.
         */
        public ViewLog noticeLog(final String id, final int index) {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.createWithParams("others", "notice", String.valueOf(index), new HashMap<String, String>(){{
                put("tid", id);
            }}));
        }

        public ViewLog policyLog() {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("others", "policy"));
        }

        public ViewLog premiumLog() {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("others", "premium"));
        }

        public ViewLog privacyLog() {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("others", "privacy"));
        }

        /**
         * The settings link follows the same badge pattern as brcdLog, so a null flag yields no
         * badge map.
         */
        public ViewLog setLog(Boolean showBadge) {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.createWithParams("others", "set", null, badgeParams(showBadge)));
        }

        public ViewLog socLog() {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("others", "soc"));

        }

        public ViewLog stateLog() {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("others", "state"));
        }

        public ViewLog tabeditLog() {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("others", "tabedit"));
        }

        /**
         * Like every argument-free method here, the link carries only the "others" group and its
         * own name, here "z_comp".
         */
        public ViewLog zCompLog() {
            return ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create("others", "z_comp"));
        }
    }
}
