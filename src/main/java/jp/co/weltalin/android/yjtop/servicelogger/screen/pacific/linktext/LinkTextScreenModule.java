package jp.co.weltalin.android.yjtop.servicelogger.screen.pacific.linktext;

import screenlog.PacificLinkTextScreenEvent;
import screenlog.LinkTextScreenEvent;
import jp.co.weltalin.android.minp.smartsensor.screen.ScreenView;
import screenmodule.ScreenModule;

public class LinkTextScreenModule extends ScreenModule {

    /**
     * One instance of each, created with the module and returned by the getters.
     */
    private final PacificLinkTextEvents pacificEvents = new PacificLinkTextEvents();
    private final LinkTextEvents linkEvents = new LinkTextEvents();

    public class LinkTextEvents {

        /**
         * The position is sent as a decimal string, e.g. 3 becomes "3"; a null from throws
         * NullPointerException in getSec.
         */
        public LinkTextScreenEvent create(LaunchFrom from, int position) {
            return LinkTextScreenEvent.create(getScreenParams(),
                    ScreenView.create(
                            LaunchFrom.getSec(from),
                            LaunchFrom.getSlk(from),
                            Integer.toString(position)));
        }
    }

    public class PacificLinkTextEvents {

        /**
         * Same view as LinkTextEvents but also passes getCustomParams().
         */
        public PacificLinkTextScreenEvent create(LaunchFrom from, int position) {
            return PacificLinkTextScreenEvent.create(getScreenParams(), getCustomParams(),
                    ScreenView.create(
                            LaunchFrom.getSec(from),
                            LaunchFrom.getSlk(from),
                            Integer.toString(position)));
        }
    }

    /**
     * Each constant fixes the sec and slk pair passed to ScreenView.create.
     */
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
