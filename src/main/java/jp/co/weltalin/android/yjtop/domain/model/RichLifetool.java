/*
 * Holds one lifetool entry as a serializable value: image, label, link, messages, logging data, a
 * display time window, how to open the link and a location. Each abstract type gets its instances
 * only from a static create factory, which hands its arguments to an AutoValue-generated subclass
 * that implements the getters. LogParam nests a CustomKey, and RichLifetool nests LogParam,
 * Timestamps, Location and an OpenTarget. OpenTarget turns a lowercase string into one of its
 * constants.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;

public abstract class RichLifetool implements Serializable {

    private static final long serialVersionUID = 977264631450450966L;

    public abstract String getImageUrl();

    public abstract boolean isHideInTap();

    public abstract boolean isStoreData();

    public abstract String getInformationId();

    public abstract String getLabel();

    public abstract String getLinkUrl();

    public abstract String getMainMessage();

    public abstract String getSubMessage();

    public abstract LogParam getLogParam();

    public abstract Timestamps getTimestamps();

    public abstract OpenTarget getOpenTarget();

    public abstract Location getLocation();

    /**
     * Arguments go to the generated constructor in the order the getters are declared, so a new or
     * reordered getter needs the same change here.
     */
    public static RichLifetool create(String imageUrl, boolean hideInTap, boolean storeData, String informationId,
                                      String label, String linkUrl, String mainMessage, String subMessage,
                                      LogParam logParam, Timestamps timestamps, OpenTarget openTarget,
                                      Location location) {
        return new AutoValue_RichLifetool(imageUrl, hideInTap, storeData, informationId, label, linkUrl,
                mainMessage, subMessage, logParam, timestamps, openTarget, location);
    }

    public static abstract class LogParam implements Serializable {

        private static final long serialVersionUID = -6789250720788814027L;

        public abstract String getSlk();

        public abstract CustomKey getCustomKey();

        public static LogParam create(String slk, CustomKey customKey) {
            return new AutoValue_RichLifetool_LogParam(slk, customKey);
        }
    }

    public static abstract class CustomKey implements Serializable {

        private static final long serialVersionUID = -4626566596688586117L;

        public abstract String getName();

        public abstract String getValue();

        public static CustomKey create(String name, String value) {
            return new AutoValue_RichLifetool_CustomKey(name, value);
        }
    }

    public static abstract class Timestamps implements Serializable {

        private static final long serialVersionUID = 6857007751206963061L;

        public abstract int getEndTime();

        public abstract int getStartTime();

        /**
         * endTime comes before startTime here because getEndTime is declared first.
         * Integer.valueOf parses each string, so "1700" becomes 1700. A null, non-numeric or
         * out-of-int-range string throws NumberFormatException before any instance exists.
         */
        public static Timestamps create(String endTime, String startTime) {
            return new AutoValue_RichLifetool_Timestamps(Integer.valueOf(endTime), Integer.valueOf(startTime));
        }
    }

    public static abstract class Location implements Serializable {

        private static final long serialVersionUID = -3058938897859768800L;

        public abstract String getLat();

        public abstract String getLon();

        public static Location create(String lat, String lon) {
            return new AutoValue_RichLifetool_Location(lat, lon);
        }
    }

    public enum OpenTarget {
        BROWSER,
        ZOOMRADAR;

        /**
         * Matches only the exact lowercase constant name. "zoomradar" gives ZOOMRADAR, while
         * "ZoomRadar", an unknown string or null all fall back to BROWSER, so the result is never
         * null.
         */
        public static OpenTarget get(String value) {
            for (OpenTarget target : values()) {
                if (target.toString().toLowerCase().equals(value)) {
                    return target;
                }
            }
            return BROWSER;
        }
    }
}
