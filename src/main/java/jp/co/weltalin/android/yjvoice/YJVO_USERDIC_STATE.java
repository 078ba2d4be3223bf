package jp.co.weltalin.android.yjvoice;

/** The user dictionary build's progress. */
public enum YJVO_USERDIC_STATE {
    USERDIC_BUILD_START,
    USERDIC_BUILD_FINISH,
    USERDIC_BUILD_CANCEL,
    USERDIC_BUILD_ERROR
}
