package jp.co.weltalin.android.yjtop.smartsensor.screen.favorites;

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog;

/**
 * The links of the bookmark migration appeal (names ours): its button and text link, in the home's
 * appeal (section "favmig_home") or the favorites' ("favmig_fav").
 */
public class AppealScreenModule {

    private final AppealLinks appealLinks = new AppealLinks();

    public AppealLinks getAppealLinks() {
        return appealLinks;
    }

    public static class AppealLinks {

        private static LinkLog link(boolean home, String name) {
            return LinkLog.create(home ? "favmig_home" : "favmig_fav", name);
        }

        /** The button saving the device's bookmarks to the logged-in ID. */
        public LinkLog importButton(boolean home) {
            return link(home, "import");
        }

        /** The text link saving them to another ID. */
        public LinkLog continueOldLink(boolean home) {
            return link(home, "other_id");
        }

        public LinkLog loginButton(boolean home) {
            return link(home, "login");
        }

        /** The text link closing the appeal (logged out). */
        public LinkLog laterLink(boolean home) {
            return link(home, "later");
        }
    }
}
