package jp.co.weltalin.android.yjtop.carrier;

/**
 * What the carrier header's two buttons ask for (CarrierYmobileView).
 */
public interface CarrierListener {
    void show();

    void hide();
}
