/*
 * Builds click and view log entries for link-text words on a screen. Each entry pairs this
 * module's space id with a link record made of the LaunchFrom constant's sec and slk strings and
 * the word's position as a decimal string; view entries also carry the page parameters. Callers
 * get the two builders from the getters.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.pacific.linktext;

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog;
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog;
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog;
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule;

public class LinkTextScreenModule extends ScreenModule {

    /**
     * These inner instances are created once per module, so each create call reads this module's
     * space id at the time of the call.
     */
    private final PacificLinkTextEvents pacificEvents = new PacificLinkTextEvents();
    private final LinkTextEvents linkEvents = new LinkTextEvents();

    public class LinkTextEvents {

        /**
         * For example, BROWSER and position 3 give a link of "browser", "unit_link" and "3".
         */
        public ClickLog create(LaunchFrom from, int position) {
            return ClickLog.create(getSpaceId(),
                    LinkLog.create(
                            LaunchFrom.getSec(from),
                            LaunchFrom.getSlk(from),
                            Integer.toString(position)));
        }
    }

    public class PacificLinkTextEvents {

        /**
         * The view of a word, with the screen's page parameters.
         */
        public ViewLog create(LaunchFrom from, int position) {
            return ViewLog.create(getSpaceId(), getPageParams(),
                    LinkLog.create(
                            LaunchFrom.getSec(from),
                            LaunchFrom.getSlk(from),
                            Integer.toString(position)));
        }
    }

    public enum LaunchFrom {
        PACIFIC("srch_ex_txt", "rel"),
        BROWSER("browser", "unit_link");

        private final String mSec;
        private final String mSlk;

        LaunchFrom(String sec, String slk) {
            mSec = sec;
            mSlk = slk;
        }

        static String getSec(LaunchFrom from) {
            return from.mSec;
        }

        static String getSlk(LaunchFrom from) {
            return from.mSlk;
        }
    }

    public LinkTextEvents getLinkEvents() {
        return linkEvents;
    }

    public PacificLinkTextEvents getPacificEvents() {
        return pacificEvents;
    }
}
