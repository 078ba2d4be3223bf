/*
 * Builds view-log records for the links on an "others" screen. Callers get the single ViewLogs
 * helper from the module and call one method per link. Each method combines the enclosing module's
 * name and params, read at the moment of the call, with a LinkData whose first value is "others"
 * and whose second is a fixed key for that link. Methods that take a Boolean turn it into an
 * optional params map through badgeParams. viewNotice instead sends a row position and a "tid"
 * param.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.others;

import java.util.HashMap;
import java.util.Map;

import logs.LinkData;
import logs.ViewLog;

import modules.ScreenModule;

public class OthersScreenModule extends ScreenModule {
    /**
     * Created once with the module, so every getViewLogs call returns this same helper bound to
     * this module instance.
     */
    private final ViewLogs viewLogs = new ViewLogs();

    public ViewLogs getViewLogs() {
        return viewLogs;
    }

    /**
     * An inner, non-static class, so it can reach OthersScreenModule.this and cannot exist without
     * an enclosing module. Methods without a badge argument call LinkData.create with no params.
     * Badge-aware methods call createWithParams with a null third argument.
     */
    public class ViewLogs {
        public ViewLog viewAgreement() {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.create("others", "agreement"));
        }

        /**
         * The showBadge value is passed through unchanged. For example, true gives a params map of
         * {"badge": "on"}, false gives {"badge": "off"}, and null gives a null map.
         */
        public ViewLog viewBrcd(Boolean showBadge) {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.createWithParams("others", "brcd", null, badgeParams(showBadge)));
        }

        public ViewLog viewBrowser(Boolean showBadge) {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.createWithParams("others", "browser", null, badgeParams(showBadge)));
        }

        public ViewLog viewComp() {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.create("others", "comp"));
        }

        public ViewLog viewCpp() {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.create("others", "cpp"));
        }

        public ViewLog viewDisc() {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.create("others", "disc"));
        }

        public ViewLog viewReport(Boolean showBadge) {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.createWithParams("others", "report", null, badgeParams(showBadge)));
        }

        public ViewLog viewGuideline() {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.create("others", "guideline"));
        }

        public ViewLog viewHlp(Boolean showBadge) {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.createWithParams("others", "hlp", null, badgeParams(showBadge)));
        }

        public ViewLog viewIr() {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.create("others", "ir"));
        }

        public ViewLog viewKisekae(Boolean showBadge) {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.createWithParams("others", "kisekae", null, badgeParams(showBadge)));
        }

        public ViewLog viewKBan() {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.create("others", "k_ban"));
        }

        public ViewLog viewSlotkuji(Boolean showBadge) {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.createWithParams("others", "slotkuji", null, badgeParams(showBadge)));
        }

        public ViewLog viewYid() {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.create("others", "yid"));
        }

        public ViewLog viewLogin() {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.create("others", "login"));
        }

        /**
         * The row is turned into text for the third LinkData argument, so row 3 becomes "3". The
         * id must be final because the anonymous HashMap below captures it. A null id is stored as
         * a null value under "tid", which HashMap permits.
         */
        public ViewLog viewNotice(final String id, int row) {
            // The double-brace map is an anonymous HashMap subclass created inside an instance
            // method, so it also holds a reference to this ViewLogs object.
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.createWithParams("others", "notice", String.valueOf(row), new HashMap<String, String>(){{
                put("tid", id);
            }}));
        }

        public ViewLog viewPolicy() {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.create("others", "policy"));
        }

        public ViewLog viewPremium() {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.create("others", "premium"));
        }

        public ViewLog viewPrivacy() {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.create("others", "privacy"));
        }

        public ViewLog viewSet(Boolean showBadge) {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.createWithParams("others", "set", null, badgeParams(showBadge)));
        }

        public ViewLog viewSoc() {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.create("others", "soc"));
        }

        public ViewLog viewState() {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.create("others", "state"));
        }

        public ViewLog viewTabedit() {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.create("others", "tabedit"));
        }

        public ViewLog viewZComp() {
            return ViewLog.create(OthersScreenModule.this.getModuleName(), OthersScreenModule.this.getModuleParams(), LinkData.create("others", "z_comp"));
        }
    }

    /**
     * Package-private and returns a raw Map, which lets it be passed where
     * LinkData.createWithParams expects a params map. It only delegates to buildBadgeParams.
     */
    static Map badgeParams(Boolean showBadge) {
        return buildBadgeParams(showBadge);
    }

    // Returns null when the badge state is unknown, so no "badge" parameter is sent.
    private static Map<String, String> buildBadgeParams(Boolean showBadge) {
        // A null flag short-circuits here, before booleanValue() is reached below, so unboxing
        // never sees null.
        if (showBadge == null) {
            return null;
        }

        // The map always holds exactly one entry. This anonymous subclass is created in a static
        // method, so unlike the one in viewNotice it captures no enclosing instance, only the
        // showBadge value.
        return new HashMap<String, String>() {{
            // Only these two strings are ever produced: Boolean.TRUE maps to "on" and
            // Boolean.FALSE maps to "off".
            put("badge", showBadge.booleanValue() ? "on" : "off");
        }};
    }
}
