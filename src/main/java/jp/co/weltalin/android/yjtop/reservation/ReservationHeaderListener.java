package jp.co.weltalin.android.yjtop.reservation;

/**
 * Taps on the buttons of {@link ReservationHeaderView}.
 */
public interface ReservationHeaderListener {

    void onBackButtonClick();

    void onHelpButtonClick();
}
