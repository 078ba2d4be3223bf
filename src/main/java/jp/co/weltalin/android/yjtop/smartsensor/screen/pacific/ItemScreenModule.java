/*
 * Produces link parameters and click logs for an item detail screen's recommendations, ads and
 * theme follow controls, plus follow on/off custom events. Params turns a section, link name,
 * position and extra map into LinkLog values. ClickLogs wraps those with the module's space id, so
 * both inner classes work through the one Params instance the module holds. Empty optional strings
 * are left out of the maps instead of being sent.
 */
package jp.co.weltalin.android.yjtop.smartsensor.screen.pacific;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog;
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent;
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog;
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule;

@Deprecated
public class ItemScreenModule extends ScreenModule {
    private final Params params = new Params();
    private final ClickLogs clickLogs = new ClickLogs();

    public ClickLogs getClickLogs() {
        return this.clickLogs;
    }

    /**
     * A non-static inner class, so each log reads the space id from the enclosing module when it
     * is built.
     */
    public class ClickLogs {

        /**
         * options is used as the theme id, so an empty options yields LinkLog.EMPTY.
         */
        public ClickLog themeClick(int pos, String options) {
            return ClickLog.create(ItemScreenModule.this.getSpaceId(), ItemScreenModule.this.getExposureLogs().themeParams(pos, options));
        }

        /**
         * Uses the same section and link name as the "follow_feed" entry of followSetParams.
         */
        public ClickLog followClick() {
            return ClickLog.create(ItemScreenModule.this.getSpaceId(), ItemScreenModule.this.getExposureLogs().followParams());
        }
    }

    public Params getExposureLogs() {
        return this.params;
    }

    public class Params {

        /**
         * Section "atc_dt", link "st_excs", the position as a decimal string, and the
         * recommendation fields as extras.
         */
        public LinkLog actionParams(int pos, String rccid, String rctype, String rcsrc, String rcscore, String rcinfo, String qstycat, String imgcr, String imgrt) {
            return LinkLog.create("atc_dt", "st_excs", Integer.toString(pos), recommendMap(rccid, rctype, rcsrc, rcscore, rcinfo, qstycat, imgcr, imgrt));
        }

        public LinkLog ydnParams(int pos, String adId) {
            HashMap hashMap = new HashMap();
            // A null or empty ad id leaves the map empty, so the ad link carries only its
            // position.
            if (!TextUtils.isEmpty(adId)) {
                hashMap.put("id", adId);
            }
            return LinkLog.create("ydn-ad", "st_excs", Integer.toString(pos), hashMap);
        }

        /**
         * rccid is always put, even when null or empty, and each other field only when
         * TextUtils.isEmpty is false. For example, rctype "" with rcsrc "x" yields just the keys
         * rccid and rcsrc.
         */
        private Map<String, String> recommendMap(String rccid, String rctype, String rcsrc, String rcscore, String rcinfo, String qstycat, String imgcr, String imgrt) {
            HashMap hashMap = new HashMap();
            hashMap.put("rccid", rccid);
            if (!TextUtils.isEmpty(rctype)) {
                hashMap.put("rctype", rctype);
            }
            if (!TextUtils.isEmpty(rcsrc)) {
                hashMap.put("rcsrc", rcsrc);
            }
            if (!TextUtils.isEmpty(rcscore)) {
                hashMap.put("rcscore", rcscore);
            }
            if (!TextUtils.isEmpty(rcinfo)) {
                hashMap.put("rcinfo", rcinfo);
            }
            if (!TextUtils.isEmpty(qstycat)) {
                hashMap.put("qstycat", qstycat);
            }
            if (!TextUtils.isEmpty(imgcr)) {
                hashMap.put("imgcr", imgcr);
            }
            if (!TextUtils.isEmpty(imgrt)) {
                hashMap.put("imgrt", imgrt);
            }
            return hashMap;
        }

        /**
         * Package-private, and in this file used only for the "follow_search" entry.
         */
        LinkLog searchParams() {
            return LinkLog.create("detail", "tm_srch");
        }

        public LinkLog followParams() {
            return LinkLog.create("detail", "st_flw");
        }

        /**
         * Themes are keyed "follow_theme_1", "follow_theme_2", … in list order. The counter also
         * advances for empty ids, which map to LinkLog.EMPTY, so a key's number always
         * matches the theme's position in the list. "follow_search" is always present, and
         * "follow_feed" only when isList is true.
         */
        public LinkLog followSetParams(List<String> listRcTmId, boolean isList) {
            HashMap hashMap = new HashMap();
            int cnt = 1;
            for (String rcTmId : listRcTmId) {
                // With ids ["a", ""], follow_theme_1 gets tm_id "a" at position 1 and
                // follow_theme_2 gets LinkLog.EMPTY.
                LinkLog p = themeParams(cnt, rcTmId);
                HashMap prm = hashMap;
                String key = String.format("follow_theme_%s", Integer.valueOf(cnt));
                cnt++;
                prm.put(key, p);
            }
            hashMap.put("follow_search", searchParams());
            if (isList) {
                hashMap.put("follow_feed", followParams());
            }
            return LinkLog.createWithParams(hashMap);
        }

        /**
         * Shared by followSetParams and themeClick. A non-empty id gives section "detail", link
         * "rc_tm", pos as a string and tm_id as the only extra.
         */
        LinkLog themeParams(int pos, String rcTmId) {
            if (TextUtils.isEmpty(rcTmId)) {
                return LinkLog.EMPTY;
            }
            HashMap hashMap = new HashMap();
            hashMap.put("tm_id", rcTmId);
            return LinkLog.create("detail", "rc_tm", Integer.toString(pos), hashMap);
        }
    }

    /**
     * The follow on and off events share one detail map and differ only in event name.
     */
    public static class EventLogs {

        public static CustomEvent followOnEvent(int pos, String options) {
            return CustomEvent.create("flw_on", detailParams(pos, options));
        }

        /**
         * The parameters are final because the anonymous subclass's initializer reads them. For
         * example, pos 3 with tmId "t9" gives sec "detail", slk "rc_tm", pos "3" and tm_id "t9".
         */
        private static Map<String, String> detailParams(final int pos, final String tmId) {
            return new HashMap<String, String>() {
                {
                    put("sec", "detail");
                    put("slk", "rc_tm");
                    put("pos", Integer.toString(pos));
                    put("tm_id", tmId);
                }
            };
        }

        public static CustomEvent followOffEvent(int pos, String options) {
            return CustomEvent.create("flw_off", detailParams(pos, options));
        }
    }
}
