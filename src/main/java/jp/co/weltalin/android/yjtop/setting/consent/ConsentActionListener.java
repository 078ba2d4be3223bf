package jp.co.weltalin.android.yjtop.setting.consent;

/** The screen that hosts the consent page: the page's address and what the page asks for. */
public interface ConsentActionListener {

    /** The consent page's address with the login, consent, device-setting and permission state. */
    String getUrlWithParams();

    void handleAction(ConsentAction action, String param);

    void goHome();
}
