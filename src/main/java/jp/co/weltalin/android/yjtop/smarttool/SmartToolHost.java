package jp.co.weltalin.android.yjtop.smarttool;

/** What the smart tool screen offers its dialogs and views. */
public interface SmartToolHost {

    /** Shows a new reading after the optimisation, with its result. */
    void updateMemoryStatus(MemoryStatus status);

    void openUrl(String url);

    /** Opens the smart tool app, else its store page. */
    void openSmartTool();

    /** Opens the smart tool app's battery saving, else the app. */
    void openBatterySaving();

    YaActorContext getAdController();
}
