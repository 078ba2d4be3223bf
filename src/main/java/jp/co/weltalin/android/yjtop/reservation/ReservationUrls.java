package jp.co.weltalin.android.yjtop.reservation;

import java.net.URI;

/**
 * The reservation site: its top page (setting {@code yjtop.reservationUrl}) and its host, the only
 * one whose pages stay in the reservation screen and reach its script bridge.
 */
public final class ReservationUrls {

    public static final String HOST = URI.create(root()).getHost();

    private ReservationUrls() {
    }

    public static String root() {
        return System.getProperty("yjtop.reservationUrl", "https://booking.portal.example/");
    }
}
